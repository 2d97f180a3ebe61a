/*
 * Gives every screen one onCreate sequence: theme, window feature, the subclass's layout, title
 * and Up button, then ads only where a subclass turns them on. onResume logs the screen name and
 * calls reloadAds each time the screen returns. Up starts the first listed class with CLEAR_TOP
 * through Navigator.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;

/**
 * Base of the app's screens. onCreate applies the theme, sets the layout, the title and the Up
 * button, and loads ads for screens that have them; Up returns to the first screen of the app.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    private static final String TAG = "AndromoActivity";

    /**
     * Element 0 is what the Up button opens, so the array must not be empty.
     */
    public abstract String[] getActivityClassNames();

    protected abstract String getActivityTitle();

    protected abstract String getScreenName();

    protected abstract void initLayout();

    public int getThemeResId() {
        return ThemeResolver.resolveThemeId(this);
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected boolean isHomeEnabled() {
        return true;
    }

    protected boolean usesAdBanner() {
        return false;
    }

    protected boolean hasAdSupport() {
        return false;
    }

    public void loadAds() {
    }

    public void reloadAds() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int themeResId = getThemeResId();
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        // setTheme has to come before super.onCreate, which builds the window from the current
        // theme.
        super.onCreate(savedInstanceState);
        if (!hasActionBar()) {
            // A window feature must be requested before any content is set, which is why this
            // comes before initLayout.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        initLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeEnabled());
        }
        // Both hooks return false here, so loadAds runs only in subclasses that override one of
        // them.
        if (usesAdBanner() || hasAdSupport()) {
            loadAds();
        }
    }

    protected void setActivityTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics is not part of the app: the screen name is only logged.
        Log.i(TAG, "Screen shown: " + getScreenName());
        reloadAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                Intent intent = new Intent(this, Class.forName(getActivityClassNames()[0]));
                // When the target is already in the task, CLEAR_TOP closes the screens above it
                // instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.navigate(this, intent);
                return true;
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "No home screen", e);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Answers per ad type: "none" means no banner, with the action bar kept.
     */
    public static class ActivityHelper {

        /**
         * For example, "none" gives false here and true in hasActionBar. Any other value, null
         * included, gives the opposite pair.
         */
        public boolean usesAdBanner(Activity activity, String adType) {
            return !"none".equals(adType);
        }

        public boolean hasActionBar(Activity activity, String adType) {
            return "none".equals(adType);
        }
    }
}
