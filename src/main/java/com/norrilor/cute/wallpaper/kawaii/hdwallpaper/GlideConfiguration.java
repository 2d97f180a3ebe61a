/*
 * Adjusts Glide's builder when Glide starts up, changing only the bitmap decode format.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, final GlideBuilder builder) {
        // Sets PREFER_ARGB_8888, Glide's 32-bit-per-pixel format choice, as the decode format.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Registers no extra components with Glide.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
