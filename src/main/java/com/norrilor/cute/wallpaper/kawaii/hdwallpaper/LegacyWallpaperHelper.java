/*
 * Reports whether the device predates Gingerbread and, if so, opens the system's
 * ACTION_SET_WALLPAPER screen through Navigator.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The wallpaper path for devices older than Gingerbread (API 9): the system's wallpaper picker.
 */
public final class LegacyWallpaperHelper {

    private LegacyWallpaperHelper() {
    }

    /**
     * True on devices older than Gingerbread, where the picker is used.
     */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True where the legacy fallback may be needed, so the set-as chooser is tried first.
     */
    public static boolean needsFallback() {
        // Gives the same answer as isAvailable: true only below API 9.
        return isAvailable();
    }

    public static void showFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when no activity handles this action.
        Navigator.navigate(activity, new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
