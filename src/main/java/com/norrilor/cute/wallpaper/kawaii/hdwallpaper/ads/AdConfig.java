/*
 * Named ad placements passed to AdHelper.loadAds; CONTENT is the only one.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper.ads;

/**
 * Ad placements of the app's screens.
 */
public enum AdConfig {
    CONTENT
}
