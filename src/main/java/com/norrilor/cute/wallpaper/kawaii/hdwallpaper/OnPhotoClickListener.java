/*
 * Callback that carries the tapped thumbnail's position in the photo list.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

/**
 * Told when a photo thumbnail is tapped.
 */
public interface OnPhotoClickListener {

    void onPhotoClick(int position);
}
