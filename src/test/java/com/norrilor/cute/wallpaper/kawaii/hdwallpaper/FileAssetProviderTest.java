/*
 * Uses the ContentResolver as another app would, calling query, getType and both open methods on a
 * provider URI whose path is an asset path. Each result is compared with the asset's bytes read
 * straight from the assets.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.PhotoIndexTest.asset;
import static com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Screens.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Another app reading a photo shared from the index. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * The path after this prefix is taken as the asset path.
     */
    private static final String AUTHORITY = "content://com.norrilor.cute.wallpaper.kawaii.hdwallpaper.provider.FileAssetProvider/";

    /**
     * Reads the whole descriptor, then closes the stream.
     */
    private static byte[] read(AssetFileDescriptor descriptor) throws Exception {
        try (InputStream input = descriptor.createInputStream()) {
            return input.readAllBytes();
        }
    }

    @Test
    public void sharedAssetIsDescribedAndReadable() throws Exception {
        ContentResolver resolver = app().getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + "Gallery220940/gallery_0/green_triangle.jpg");
        byte[] photo = asset("Gallery220940/gallery_0/green_triangle.jpg");

        // A found asset has both columns: the file name and its length in bytes.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("green_triangle.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r")));
        assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null)));
    }

    @Test
    public void missingAssetHasNoSizeAndFailsToOpenWithTheLocalizedText() {
        ContentResolver resolver = app().getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + "Gallery220940/gallery_0/missing.jpg");

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // A missing asset is still described by name, but the SIZE column is left out
            // entirely, so getColumnIndex returns -1.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            cursor.moveToFirst();
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            // The message is the app's unable_to_open_file text with the URI filled in, so it
            // follows the device's language.
            assertEquals(app().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals(app().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }
}
