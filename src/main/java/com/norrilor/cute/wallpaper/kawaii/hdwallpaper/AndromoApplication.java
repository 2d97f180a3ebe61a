/*
 * Stores the running Application in a static field from onCreate. getInstance returns null until
 * then, so callers such as DeviceUtils must run after the app has started.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.Application;

/**
 * The app's Application; getInstance() gives the running instance to code without a Context.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
