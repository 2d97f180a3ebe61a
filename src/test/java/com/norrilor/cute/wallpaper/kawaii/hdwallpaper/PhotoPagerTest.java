/*
 * Drives the photo pager Gallery220940_Content, mostly opened the way a tap on the index opens it.
 * The tests cover paging and Up, wallpaper and share from both the action bar and a photo's
 * long-press menu, and the storage-permission flow. They also cover the captions toggle across
 * pages and recreation, and the full-size Glide load. Pages are found by their title text among
 * the live fragments.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.PhotoIndexTest.asset;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.app;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.idle;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.idleUntil;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.launchIndex;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.longPressAndChoose;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.longPressMenu;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.openPager;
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
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Opens the pager as a tap on the index does. */
    private static ActivityController<Gallery220940_Content> openFromIndex(int position) {
        // Uses the very intent the index started, so the extras and flags are those of a real tap.
        Gallery220940 index = launchIndex();
        thumbnail(index, position).performClick();
        return openPager(shadowOf(index).getNextStartedActivity());
    }

    /** The live page that shows this photo title, or null. */
    private static View page(Gallery220940_Content pager, String title) {
        // Only pages the ViewPager keeps alive have fragments with views, so a photo far from the
        // current page gives null.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && title.equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static Menu actionBarMenu(Gallery220940_Content pager) {
        // The support toolbar that serves as the action bar holds the menu items.
        Toolbar bar = pager.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu();
    }

    @Test
    public void pagerShowsThePhotoAtTheTappedPositionAndPages() {
        Gallery220940_Content pager = openFromIndex(2).get();

        PhotoViewPager viewPager = pager.findViewById(R.id.pager);
        assertEquals(2, viewPager.getCurrentItem());
        View page = page(pager, "Green triangle");
        assertEquals("A green triangle on mint", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        // Captions start hidden.
        assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.caption).getVisibility());
        TypedValue overlay = new TypedValue();
        pager.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.windowActionBarOverlay, overlay, true);
        // windowActionBarOverlay resolves to false, so the action bar sits above the photo rather
        // than over it.
        assertEquals(0, overlay.data);

        // Moving to page 3 creates the yellow star page once the looper idles.
        viewPager.setCurrentItem(3);
        idle();
        assertNotNull(page(pager, "Yellow star"));

        // Up goes through AndromoActivity.onOptionsItemSelected, which starts the first listed
        // class, the index, with CLEAR_TOP.
        shadowOf(pager).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(pager).getNextStartedActivity();
        assertEquals(Gallery220940.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pagerWithoutAPositionStaysOnTheFirstPage() {
        // An intent without an index_position extra opens on page 0.
        Gallery220940_Content pager = openPager(new Intent(app(), Gallery220940_Content.class)).get();

        assertEquals(0, ((PhotoViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void setWallpaperFromOptionsAndLongPressMenusOpensTheSetAsChooser() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        Gallery220940_Content pager = openFromIndex(1).get();

        // performIdentifierAction returns true when the item is handled.
        assertTrue(actionBarMenu(pager).performIdentifierAction(R.id.set_as_wallpaper, 0));
        Intent setAs = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // This first save takes the plain file name, so the media URI is the first one.
        assertEquals(Uri.parse("content://media/external/images/media/1"), setAs.getData());

        // A long-press on the current page's photo offers the same wallpaper choice.
        longPressAndChoose(page(pager, "Blue square").findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        setAs = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // This second copy of position 1 is saved as wallpaper1.jpg and holds the blue square's
        // bytes.
        assertArrayEquals(asset("Gallery220940/gallery_0/blue_square.jpg"),
                Files.readAllBytes(new File(pictures, "Kawaii/wallpaper1.jpg").toPath()));
    }

    @Test
    public void wallpaperRationaleAndPermissionResults() {
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        Gallery220940_Content pager = openFromIndex(0).get();

        // With a rationale due, the action-bar choice shows the dialog, and its negative button
        // requests nothing.
        actionBarMenu(pager).performIdentifierAction(R.id.set_as_wallpaper, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(pager).getLastRequestedPermission());

        // The positive button leads to a request with code 2.
        actionBarMenu(pager).performIdentifierAction(R.id.set_as_wallpaper, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(pager).getLastRequestedPermission().requestCode);
        shadowOf(pager).getNextStartedActivity(); // the system's permission dialog

        // A denial starts nothing; the grant that follows carries out the waiting wallpaper
        // choice.
        pager.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(pager).getNextStartedActivity());
        pager.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(pager).getNextStartedActivity().getAction());
    }

    @Test
    public void withNoSetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(app()).grantPermissions(STORAGE);
        // No activity resolves the set-as intent, so the wallpaper is set directly.
        shadowOf(app()).checkActivities(true);
        Gallery220940_Content pager = openPager(new Intent(app(), Gallery220940_Content.class)).get();

        actionBarMenu(pager).performIdentifierAction(R.id.set_as_wallpaper, 0);

        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two changes before a single idle still give only one toast.
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheActionBarAndLongPressSendsACopyThroughTheFileProvider() throws Exception {
        Gallery220940_Content pager = openFromIndex(3).get();

        // The share item carries an icon on the action bar.
        assertNotNull(actionBarMenu(pager).findItem(R.id.share).getIcon());
        assertTrue(actionBarMenu(pager).performIdentifierAction(R.id.share, 0));
        Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app is granted read access to the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The pager shares a copy through the app's file provider, while the index shares through
        // FileAssetProvider.
        assertEquals("com.norrilor.cute.wallpaper.kawaii.hdwallpaper.provider", stream.getAuthority());
        try (InputStream shared = app().getContentResolver().openInputStream(stream)) {
            // The copy holds the yellow star's bytes, the photo at position 3.
            assertArrayEquals(asset("Gallery220940/gallery_0/yellow_star.jpg"), shared.readAllBytes());
        }

        longPressAndChoose(page(pager, "Yellow star").findViewById(R.id.photo), R.string.photo_context_menu_share);
        send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // Emptying the files directory and putting a plain file in its place makes the next copy
        // fail.
        File files = pager.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile()); // now the copy fails
        // The item is still reported as handled, but nothing is started.
        assertTrue(actionBarMenu(pager).performIdentifierAction(R.id.share, 0));
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() {
        ActivityController<Gallery220940_Content> controller = openFromIndex(1);
        Gallery220940_Content pager = controller.get();
        // The captions item is not on the toolbar's menu, but clickMenuItem passes its id straight
        // to the activity's option handling.
        assertNull(actionBarMenu(pager).findItem(R.id.captions));

        shadowOf(pager).clickMenuItem(R.id.captions);

        View current = page(pager, "Blue square").findViewById(R.id.title);
        View other = page(pager, "Pink circle").findViewById(R.id.caption);
        assertEquals(View.VISIBLE, current.getVisibility());
        // The current page fades its captions in, so it carries an animation.
        assertNotNull(current.getAnimation());
        assertEquals(View.VISIBLE, other.getVisibility());
        // The neighbouring page, already alive, changes without one.
        assertNull(other.getAnimation());
        ((PhotoViewPager) pager.findViewById(R.id.pager)).setCurrentItem(3, false);
        idle();
        // A page made after the toggle reads the choice from its arguments.
        assertEquals(View.VISIBLE, page(pager, "Yellow star").findViewById(R.id.title).getVisibility());

        controller.recreate();
        idle();
        pager = controller.get();
        // The choice survives recreation through the fragments' arguments.
        assertEquals(View.VISIBLE, page(pager, "Yellow star").findViewById(R.id.caption).getVisibility());
        shadowOf(pager).clickMenuItem(R.id.captions);
        // Toggling again hides the captions.
        assertEquals(View.GONE, page(pager, "Yellow star").findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void glideLoadsTheFullSizePhotoInArgb8888() throws Exception {
        Gallery220940_Content pager = openFromIndex(0).get();

        ImageView photo = page(pager, "Pink circle").findViewById(R.id.photo);
        // Waits until Glide has delivered the photo, either on its own or inside a cross-fade
        // drawable.
        idleUntil(() -> photo.getDrawable() instanceof GlideBitmapDrawable || photo.getDrawable() instanceof TransitionDrawable);
        Drawable shown = photo.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1); // Glide's cross-fade from the placeholder
        }
        Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
        // A full-size decode in ARGB_8888 and wider than the 80 px thumbnail, so the view no
        // longer shows the placeholder.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        assertFalse(bitmap.getWidth() <= 80);
    }
}
