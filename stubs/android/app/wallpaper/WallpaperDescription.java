/*
 * Stand-in, on the test class path only: an empty copy of the Android 16 class that Robolectric's
 * WallpaperManager shadow names, which android-all 15 lacks. Without it WallpaperManager fails to
 * load under Robolectric on SDK 35. It is not part of the app.
 */
package android.app.wallpaper;

/**
 * This stub declares no fields or methods, unlike the Android 16 class, which has members.
 */
public final class WallpaperDescription {
}
