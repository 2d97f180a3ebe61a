/*
 * Looks up a context's theme resource through the package manager, so it can be applied before the
 * window is built.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the theme that the manifest gives an activity, else the application's theme.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    public static int resolveThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                // getThemeResource already falls back to the application's theme when the activity
                // names none. If the component is missing from the manifest, NameNotFoundException
                // sends the lookup to the application theme below.
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // Fall back to the application's theme
            }
        }
        return context.getApplicationInfo().theme;
    }
}
