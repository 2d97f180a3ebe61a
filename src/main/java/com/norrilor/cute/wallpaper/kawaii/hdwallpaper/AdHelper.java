/*
 * Keeps the ad container empty and out of the layout. Both entry points clear the container's
 * children and hide it, whatever activity or config they are given, so a screen can call either
 * one without checking its ad settings first.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.norrilor.cute.wallpaper.kawaii.hdwallpaper.ads.AdConfig;

/**
 * Stand-in for the ad network, which is not part of this app and is not rebuilt: every screen is
 * set to no ads ("none"), so the ad container is left empty and hidden.
 */
public final class AdHelper {

    private AdHelper() {
    }

    public static void attach(Activity activity, LinearLayout adLayout) {
        hide(adLayout);
    }

    public static void loadAds(Activity activity, LinearLayout adLayout, AdConfig config) {
        hide(adLayout);
    }

    /**
     * A null container is ignored. GONE, unlike INVISIBLE, gives the container's space back to the
     * layout.
     */
    private static void hide(LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
