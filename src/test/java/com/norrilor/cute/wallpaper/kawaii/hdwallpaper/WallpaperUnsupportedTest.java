/*
 * Checks that a device that cannot set wallpapers offers only sharing, both from a thumbnail's
 * long-press menu and inside the pager. It turns wallpaper support off first, opens the index,
 * then follows the thumbnail tap into the pager and inspects its toolbar and the first page.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.app;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.launchIndex;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.longPressMenu;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.openPager;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.thumbnail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Gallery220940 decides once, when its class loads, whether wallpapers can be set, so this test
 * needs a sandbox of its own: native graphics gives it one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperUnsupportedTest {

    @Test
    public void deviceThatCannotSetWallpapersGetsNoWallpaperItems() {
        // Must come before launchIndex, since the first launch loads Gallery220940 and fixes its
        // answer.
        shadowOf(WallpaperManager.getInstance(app())).setIsWallpaperSupported(false);
        Gallery220940 index = launchIndex();
        // The menus are compared as ordered lists, so an extra, missing or reordered item fails
        // the test.
        List<String> shareOnly = Arrays.asList(app().getString(R.string.photo_context_menu_share));

        assertEquals(shareOnly, longPressMenu(thumbnail(index, 0)));

        thumbnail(index, 0).performClick();
        // The tap only records the intent; the pager is built from it here.
        Gallery220940_Content pager = openPager(shadowOf(index).getNextStartedActivity()).get();
        Toolbar bar = pager.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNull(bar.getMenu().findItem(R.id.set_as_wallpaper));
        // Takes the first fragment as the page shown for the tapped thumbnail.
        View page = pager.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(shareOnly, longPressMenu(page.findViewById(R.id.photo)));
    }
}
