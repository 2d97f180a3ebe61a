/*
 * Routes every screen change through one static call that starts the given intent from the given
 * activity, adding no flags.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Moves between the app's screens.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
