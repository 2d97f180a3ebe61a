/*
 * Test helpers that start the gallery and its pager activity under Robolectric and act on their
 * views as a user would. Each step that posts work then idles the main looper, so queued tasks run
 * before the caller asserts. The long-press helpers read the dialog that ShadowAlertDialog last
 * recorded, so they depend on the press opening a new menu. longPressAndChoose builds on
 * longPressMenu and matches items by the text of a string resource.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does: starts it from its launch intent, taps and long-presses.
 */
final class Screens {

    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task now queued on the main looper; without this, posted work in
        // paused-looper mode never runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, giving background work (thumbnails, Glide) time to end. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks before each wait and stops after 250 rounds of 20 ms, about 5 s, returning
        // quietly either way, so callers must assert the condition themselves.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static Gallery220940 launchIndex() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Gallery220940 index = (Gallery220940) Robolectric.buildActivity(Gallery220940.class, launch).setup().get();
        idle();
        return index;
    }

    /**
     * Returns the controller rather than the activity so tests can drive later lifecycle steps.
     */
    static ActivityController<Gallery220940_Content> openPager(Intent intent) {
        ActivityController<Gallery220940_Content> pager =
                Robolectric.buildActivity(Gallery220940_Content.class, intent).setup();
        idle();
        return pager;
    }

    static View thumbnail(Gallery220940 index, int position) {
        RecyclerView grid = index.findViewById(R.id.recycler);
        // Only laid-out positions have a view holder; any other position gives null and a
        // NullPointerException here.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the view and returns the titles of the menu that opens. */
    static List<String> longPressMenu(View view) {
        view.performLongClick();
        idle();
        // Reads the last dialog shown, so a press that opens no menu fails here or reads an older
        // one.
        Adapter items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    /** Long-presses the view and picks the menu item with that title. */
    static void longPressAndChoose(View view, int titleResId) {
        // Titles are compared as text, so the index matches the item's place in the still-open
        // menu.
        int position = longPressMenu(view).indexOf(app().getString(titleResId));
        if (position < 0) {
            fail("no menu item " + app().getString(titleResId));
        }
        // Fetched again because longPressMenu returns only titles; it is the same dialog the press
        // opened.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(position);
        idle();
    }
}
