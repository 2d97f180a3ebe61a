/*
 * Serves files bundled in the app's assets through content URIs whose path is the asset path, so
 * that other apps can read them. query builds a one-row cursor that describes the file, and
 * openAssetFile and openTypedAssetFile return a descriptor opened straight from the AssetManager
 * that onCreate sets up. Every file is reported as a JPEG, and the write operations change
 * nothing.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Assigned in onCreate; query and both open methods need it, so onCreate must have run first.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed whatever the URI, and it matches the MIME column that query reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI path begins with a slash, so dropping the first character gives the
        // asset-relative path, e.g. "/Gallery220940/gallery_0/a.jpg" becomes
        // "Gallery220940/gallery_0/a.jpg".
        String assetLoc = uri.getPath().substring(1);
        AssetFileDescriptor assetFD = null;
        // Stays zero when the asset cannot be opened, and that zero later selects the column set
        // without a size.
        long fileSize = 0;
        try {
            if (assetLoc != null) {
                // openFd works only for assets stored uncompressed; a compressed asset raises an
                // IOException and leaves the size at zero.
                assetFD = assetManager.openFd(assetLoc);
                if (assetFD != null) {
                    fileSize = assetFD.getLength();
                }
            }
        } catch (IOException e) {
            // File size will be set to zero
        } finally {
            try {
                if (assetFD != null) {
                    // The descriptor is opened only to read its length, so it is closed before the
                    // cursor is built.
                    assetFD.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
        String[] cursorColumns;
        // The size column is left out when the file size is unknown
        if (fileSize == 0) {
            cursorColumns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA};
        } else {
            cursorColumns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(cursorColumns);
        if (fileSize == 0) {
            // The last path segment fills both the display name and the data column, e.g. "a.jpg"
            // for both.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg",
                            uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The path is derived as in query; any failure to open the asset reaches the caller as
        // FileNotFoundException, the only checked exception this method may throw.
        String assetLoc = uri.getPath().substring(1);
        try {
            if (assetLoc != null) {
                return assetManager.openFd(assetLoc);
            } else {
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        } catch (IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Ignores the MIME filter and the options and opens the asset exactly as openAssetFile
        // does.
        String assetLoc = uri.getPath().substring(1);
        try {
            if (assetLoc != null) {
                return assetManager.openFd(assetLoc);
            } else {
                throw new FileNotFoundException(createOpenErrorMessage(uri));
            }
        } catch (IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    private static String createOpenErrorMessage(Uri uri) {
        // Formats a string resource with the URI, using the application singleton because this
        // static helper has no context of its own.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

}
