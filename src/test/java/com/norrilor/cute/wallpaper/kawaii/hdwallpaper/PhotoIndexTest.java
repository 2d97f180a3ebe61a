/*
 * Drives the index screen Gallery220940, mostly through the Screens helpers that launch it, find
 * thumbnails and choose from a thumbnail's long-press menu. In grid order the photos are pink
 * circle, blue square, green triangle and yellow star. The tests cover the grid's layout and
 * loading, opening the pager, the wallpaper path with its storage permission, rationale and
 * direct-set fallback, and sharing.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.app;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.idle;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.idleUntil;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.launchIndex;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.longPressAndChoose;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.thumbnail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {

    /**
     * The wallpaper copy into public Pictures waits for this permission.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Package-visible so the other tests compare against the same raw asset bytes.
     */
    static byte[] asset(String path) throws Exception {
        try (InputStream input = app().getAssets().open(path)) {
            return input.readAllBytes();
        }
    }

    private static File wallpaperCopy(String name) {
        // Copies land in Pictures/Kawaii, and a name already taken gains a number, as the second
        // save below shows.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kawaii/" + name);
    }

    @Test
    public void startShowsTitledGridOfSquareThumbnailsFromTheAssets() throws Exception {
        Gallery220940 index = launchIndex();

        // The title is read from the support action bar, which AndromoActivity fills from
        // getActivityTitle.
        assertEquals(app().getString(R.string.Gallery220940_activity_title), index.getSupportActionBar().getTitle());
        RecyclerView grid = index.findViewById(R.id.recycler);
        // The grid shows one thumbnail per entry of the photo file array.
        assertEquals(app().getResources().getStringArray(R.array.Gallery220940_photo_index_files).length,
                grid.getAdapter().getItemCount());
        // 320 px wide: columns of a third of the shorter side (106 px) round up to 4 of 80 px.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        // 2 px is the left inset GridSpacingDecoration puts in front of the first column.
        assertEquals(2, thumbnail(index, 0).getLeft());
        // AdHelper leaves the ad container hidden.
        assertEquals(View.GONE, index.findViewById(R.id.contentAdLayout).getVisibility());

        ImageView last = thumbnail(index, 3).findViewById(R.id.thumbnail);
        // Each thumbnail is a square one column wide.
        assertEquals(80, last.getWidth());
        assertEquals(80, last.getHeight());
        // Waits until ThumbnailLoadTask has decoded the photo off the main thread and posted the
        // drawable back.
        idleUntil(() -> last.getDrawable() != null);
        assertNotNull(last.getDrawable());
        // A null task only reads the cache, so this shows the decode stored the yellow star under
        // its asset path.
        assertNotNull(ImageCache.getInstance(index).get("Gallery220940/gallery_0/yellow_star.jpg", null));
    }

    @Test
    public void tapOpensThePagerAtThatPosition() {
        Gallery220940 index = launchIndex();

        // Tapping the third thumbnail starts the pager with position 2 in the index_position
        // extra, plus CLEAR_TOP.
        thumbnail(index, 2).performClick();

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery220940_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void setWallpaperCopiesThePhotoAndOpensTheSetAsChooserOnItsMediaUri() throws Exception {
        // Granted up front, so the wallpaper choice runs at once.
        shadowOf(app()).grantPermissions(STORAGE);
        Gallery220940 index = launchIndex();

        longPressAndChoose(thumbnail(index, 1), R.string.photo_context_menu_wallpaper);

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The chooser wraps an ATTACH_DATA intent on the copy's media store URI.
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());
        // The copy holds the exact bytes of the blue square at position 1.
        assertArrayEquals(asset("Gallery220940/gallery_0/blue_square.jpg"),
                Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));

        longPressAndChoose(thumbnail(index, 2), R.string.photo_context_menu_wallpaper);
        // A second save does not overwrite the first; it goes to wallpaper1.jpg.
        assertArrayEquals(asset("Gallery220940/gallery_0/green_triangle.jpg"),
                Files.readAllBytes(wallpaperCopy("wallpaper1.jpg").toPath()));
    }

    @Test
    public void wallpaperWaitsForTheStoragePermission() {
        Gallery220940 index = launchIndex();

        longPressAndChoose(thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        // onRequestPermissionsResult uses request code 2 to recognise the storage request.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        shadowOf(index).getNextStartedActivity(); // the system's permission dialog

        // A denial, and an empty result such as a cancelled request gives, both start nothing and
        // write no copy.
        index.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        index.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());

        // A later grant still carries out the wallpaper choice that was waiting.
        index.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(index).getNextStartedActivity().getAction());
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton() {
        // With a rationale due, the choice shows an explanation dialog before any request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Gallery220940 index = launchIndex();

        longPressAndChoose(thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without requesting anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(index).getLastRequestedPermission());

        longPressAndChoose(thumbnail(index, 0), R.string.photo_context_menu_wallpaper);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button goes on to the request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(app()).grantPermissions(STORAGE);
        // Robolectric now treats intents that no activity resolves as unstartable. With no app to
        // receive the set-as intent, the wallpaper is set through WallpaperManager instead.
        shadowOf(app()).checkActivities(true);
        Gallery220940 index = launchIndex();
        // A wallpaper change before any set must not show a toast.
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        longPressAndChoose(thumbnail(index, 3), R.string.photo_context_menu_wallpaper);

        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A further change after the set adds no toast, so the message is shown once.
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheAssetThroughFileAssetProvider() {
        Gallery220940 index = launchIndex();

        // Position 0 is the pink circle.
        longPressAndChoose(thumbnail(index, 0), R.string.photo_context_menu_share);

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing from the index sends a FileAssetProvider URI whose path is the asset path
        // itself.
        assertEquals(Uri.parse("content://com.norrilor.cute.wallpaper.kawaii.hdwallpaper.provider.FileAssetProvider/"
                + "Gallery220940/gallery_0/pink_circle.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
