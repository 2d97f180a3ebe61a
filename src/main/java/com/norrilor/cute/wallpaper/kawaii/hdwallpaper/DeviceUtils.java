/*
 * Answers whether a wallpaper can be set on this device. It reaches WallpaperManager through the
 * Application, so callers pass no Context.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Questions about what the device allows.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True where the device has no wallpaper or does not let this user set one.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        // Each check is guarded by the API level that added its method: isWallpaperSupported needs
        // 23 and isSetWallpaperAllowed needs 24. Below both levels the answer is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }
}
