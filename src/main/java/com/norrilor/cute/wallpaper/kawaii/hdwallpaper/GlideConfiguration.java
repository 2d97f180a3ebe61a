package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public void a(final GlideBuilder builder) {
        // Assigns PREFER_ARGB_8888, Glide's 32-bit-per-pixel format choice, to builder.g.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
