/*
 * Shows the gallery's photos as a grid or list of thumbnails, opens a detail screen on tap, and
 * offers a long-press menu to set a photo as wallpaper or to share it. PhotoAdapter supplies the
 * thumbnails, and its view holders report taps through OnPhotoClickListener and build the context
 * menu with the adapter position as item id. Setting a wallpaper first checks storage permission
 * and keeps the position in pendingPosition until the result arrives. It then either streams the
 * asset to WallpaperManager or copies it into public Pictures storage, registers it with the media
 * store and offers an attach-data chooser. wallpaperSetInProgress is shared with a broadcast
 * receiver that shows the success toast.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery220940 extends AndromoActivity implements OnPhotoClickListener {

    /**
     * Shared by all instances; used here only to decide whether this screen shows an ad banner.
     */
    private static final AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Resolved from the current theme in onCreate, and only while it still holds the -1 default.
     */
    int styleId = -1;

    /**
     * Pixel width of each thumbnail cell, computed in onCreate and passed to the adapter as the
     * square thumbnail size.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    // 0: list, 1: grid
    private int layoutType = 1;
    // Handle to the wallpaper broadcast receiver
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    // Flag indicating whether or not a wallpaper setting operation is in progress
    private boolean wallpaperSetInProgress = false;
    /**
     * Position picked in the context menu, kept so onRequestPermissionsResult can set the same
     * photo once storage permission is granted.
     */
    private int pendingPosition;

    /**
     * Sent with the permission request and matched in onRequestPermissionsResult, which handles
     * code 2 itself.
     */
    int permissionRequestCode;

    /**
     * Static so that the static nested view holder can read these flags when it decides which menu
     * entries to offer.
     */
    private static boolean wallpaperEnabled = !DeviceUtils.isWallpaperUnsupported();
    private static boolean shareEnabled = true;

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isHomeEnabled() {
        return false;
    }

    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery220940_activity_title);
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected final boolean usesAdBanner() {
        return activityHelper.usesAdBanner(this, "none");
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        AdHelper.attach(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register the broadcast receiver for receiving a notification when the wallpaper has been changed
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set, so a change broadcast is not missed;
        // onDestroy unregisters it.
        registerReceiver(wallpaperChangedReceiver, filter);

        if (styleId == -1) {
            styleId = ThemeResolver.resolveThemeId(this);
        }

        setActivityTitle(R.string.Gallery220940_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Aims for at least three cells across the shorter side, then works out how many
            // columns fill the width. For 1080x1920: min(360, 640) = 360, and 1080 / 360 = 3
            // exactly, so the width stays 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            // Rounds the column count up when the width is not an exact multiple. For 1920x1080:
            // min(640, 360) = 360, 1920 / 360 = 5 but 5.33 is larger, so there are 6 columns.
            if (spanCount < ((double) display.getWidth() / columnWidth)) {
                spanCount++;
            }
            // Recomputed so the columns fill the screen width exactly; in the 1920 example each is
            // 1920 / 6 = 320 pixels.
            columnWidth = display.getWidth() / spanCount;

            // Tells the RecyclerView that its own size does not depend on adapter content, so item
            // changes need no relayout of the view itself.
            recyclerView.setHasFixedSize(true);
            // pick the layout manager for the list or grid layout
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The grid uses the column count computed above, so cells of columnWidth
                    // pixels span the display.
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, columnWidth, this);
            // Spacing is added only for the grid layout.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            recyclerView.setAdapter(adapter);
        }

        AdHelper.attach(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister the broadcast receiver
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The view holder stored its adapter position as the item id when it built the menu; the
        // group id tells which action was chosen (1 wallpaper, 3 share).
        final int position = item.getItemId();
        // NO_POSITION is seen when the holder was no longer bound as the menu opened.
        if (position != RecyclerView.NO_POSITION) {

            switch (item.getGroupId()) {
                case 1:
                    // Set image as wallpaper
                    if (wallpaperEnabled) {
                        // Both are stored before any request, so the asynchronous result can match
                        // the code and find the photo.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // When a rationale is due, the request follows only after the user
                            // confirms in a dialog; dismissing it requests nothing and sets no
                            // wallpaper.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Both dialog buttons share this listener, so only the
                                        // positive button leads to a permission request.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery220940.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(
                                        this);
                                alertBuilder.setMessage(message)
                                        .setPositiveButton(android.R.string.ok, okClickListener)
                                        .setNegativeButton(android.R.string.cancel, okClickListener)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }

                        } else {
                            // Permission is already granted, so the wallpaper is set at once.
                            setWallpaper(position);
                        }
                    }
                    break;
                case 2:
                    // Save the image to device (not implemented)
                    break;
                case 3:
                    // Share the image with other applications
                    if (shareEnabled) {
                        Intent chooserIntent = null;
                        if (shareEnabled) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            // The full-size photo's asset path is appended to the provider URI so
                            // that FileAssetProvider can open it for the receiving app.
                            String path = getPhotoPath(position);
                            if (path != "") {
                                Uri assetUri = Uri.parse(
                                        "content://com.norrilor.cute.wallpaper.kawaii.hdwallpaper.provider.FileAssetProvider/"
                                        + path);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);

                                chooserIntent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            }
                        }
                        // chooserIntent stays null when the position has no photo path, and then
                        // nothing is launched.
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Returning true marks the item as consumed for every group handled in the switch.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved before the request, since this callback carries
                    // none.
                    setWallpaper(pendingPosition);
                }

                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    PhotoAdapter adapter;

    /**
     * Binds each entry of the thumbnail name array to a square image cell, loading bitmaps through
     * the shared ImageCache and passing taps and long presses on to the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Cache responsible for saving/retrieving bitmap data for our photo thumbnails
         */
        private ImageCache imageCache = null;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        /**
         * Names the string array of thumbnail file names; getPhotoPath looks up full-size photos
         * in a separate array.
         */
        int arrayResId = R.array.Gallery220940_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private OnPhotoClickListener clickListener;

        /**
         * Handles rendering of a view for displaying as part of a grid/list.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            private OnPhotoClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, OnPhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // With neither action on, the long-press menu would be empty, so no menu listener
                // is attached.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes each thumbnail a square whose side is the column width computed by the
                    // activity.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION if the holder was unbound; the value
                    // is passed on as it is.
                    int position = PhotoViewHolder.this.getAdapterPosition();
                    listener.onPhotoClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and the group id (1 or 3) tells
                // onContextItemSelected which action was picked.
                int position = PhotoViewHolder.this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

        public PhotoAdapter(Context context, int thumbnailSize, OnPhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once here; its length fixes the item count for the adapter's lifetime.
            photoFiles = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            PhotoViewHolder h = (PhotoViewHolder) holder;
            if (h != null && h.thumbnail != null) {
                // Thumbnails sit under the same asset folder prefix as the full photos, joined
                // with this position's file name.
                String photoAssetPath = "Gallery220940/gallery_0/" + photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(h.thumbnail, photoAssetPath);
                // The tag is set to the asset path before the cache lookup. On a hit the drawable
                // is shown at once and the tag cleared; on a miss the tag stays and the view is
                // left to the task handed to the cache.
                h.thumbnail.setTag(photoAssetPath);
                BitmapDrawable result = imageCache.get(photoAssetPath, task);
                if (result != null) {
                    h.thumbnail.setImageDrawable(result);
                    h.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Each holder gets the cell size and the activity's click listener.
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
    }

    /**
     * Returns the asset path of the full-size photo at a position, or an empty string when that
     * array entry is empty; the position must lie within the photo_files array.
     */
    private String getPhotoPath(int position) {
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery220940_photo_files);

        if (photoFiles[position] != "") {
            return "Gallery220940/gallery_0/" + photoFiles[position];
        } else {
            return "";
        }
    }

    /**
     * Sets the wallpaper to the image indicated by the specified position.
     *
     * @param position
     */
    private void setWallpaper(int position) {
        // Does nothing when the device is marked as not supporting wallpaper.
        if (!wallpaperEnabled) {
            return;
        }

        // Within this method the asset is streamed directly only below Gingerbread and when
        // LegacyWallpaperHelper reports no fallback need; every other case goes to the chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.needsFallback()) {
            // Set the wallpaper directly from the asset file
            String photoAssetPath = getPhotoPath(position);
            if (photoAssetPath != "") {
                try {
                    // Set before streaming so the WALLPAPER_CHANGED broadcast that follows shows
                    // the success toast, and reset on failure so later changes made elsewhere stay
                    // silent.
                    wallpaperSetInProgress = true;
                    try (InputStream wallpaperStream = getResources().getAssets().open(photoAssetPath)) {
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        wpm.setStream(wallpaperStream);
                    }
                    // The toast notification will occur in the WallpaperChangedReceiver.onReceive() method.
                } catch (IOException e) {
                    wallpaperSetInProgress = false;
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        // Let the user pick an application to set the image as wallpaper
        openSetAsChooser(position);
    }

    /**
     * Opens a chooser for the image specified at the position argument.
     *
     * @param position
     */
    private void openSetAsChooser(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        // Returns early when the position has no photo.
        String photoAssetPath = getPhotoPath(position);
        if (photoAssetPath == "") {
            return;
        }

        if (wallpaperEnabled) {

            // Copies the asset into public Pictures storage, because the media store lookup and
            // insert work on a real file path.
            Uri targetUri = prepareImageUri(position, wallpaperEnabled);
            // The file URI's path is turned into a File so the media store can be searched, or a
            // row added, by absolute path.
            Uri mediaUri = findOrInsertMediaUri(this, new File(targetUri.getPath()));

            // Nothing is launched when the copy could not be found or registered in the media
            // store.
            if (mediaUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // These flags let the chosen app read and write the media content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    this.startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // If no app can take the chooser, the legacy helper's fallback is used when
                    // available; otherwise the asset is streamed directly as in setWallpaper.
                    if (LegacyWallpaperHelper.isAvailable()) {
                        LegacyWallpaperHelper.showFallback(this);
                        return;
                    }
                    try {
                        // No chooser available; set the wallpaper directly from the asset file
                        if (photoAssetPath != "") {
                            try {
                                wallpaperSetInProgress = true;
                                try (InputStream wallpaperStream = getResources().getAssets().open(photoAssetPath)) {
                                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                                    wpm.setStream(wallpaperStream);
                                }
                            } catch (IOException ioe) {
                                wallpaperSetInProgress = false;
                                Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException npe) {
                        // Do nothing
                    }
                }

            }

        }
    }

    /**
     * Finds or inserts the URI to the image specified at the argument.
     *
     * @param context
     * @param file
     * @return The URI to the image; null if the file does not exist or the insertion failed.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Matched against the DATA column, which holds the absolute file path of each indexed
        // image.
        String filePath = file.getAbsolutePath();
        // check whether the file is already in media database
        Cursor cursor = context.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{Images.Media._ID},
                Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // A match yields a content URI built from the row id, e.g. id 42 gives
        // EXTERNAL_CONTENT_URI with "/42" appended.
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(Images.Media._ID);
            int id = cursor.getInt(idIndex);
            cursor.close();
            return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }

        // check if file exists
        if (file.exists()) {
            ContentValues v = new ContentValues();
            v.put(Images.Media.DATA, filePath);
            return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        return null;
    }

    /**
     * Prepares an image URI, optionally for the purpose of an image chooser.
     *
     * @param position
     * @param previewChooser
     * @return The image URI.
     */
    private Uri prepareImageUri(int position, boolean previewChooser) {
        // Copies the asset at this position to a new, uniquely named file and returns its file
        // URI. The result is null when the position has no photo. A copy that fails with an
        // IOException is deleted, and the URI of the missing file is returned.
        String assetPath = getPhotoPath(position);
        if (assetPath == "") {
            return null;
        }

        Uri sourceUri = Uri.parse(assetPath);
        if (sourceUri == null) {
            return null;
        }

        File targetDir = null;
        // The name is the last segment of the asset path, e.g. "cat.png", which makes the
        // extension ".png".
        String fileBaseName = sourceUri.getLastPathSegment();
        String fileExtension = fileBaseName.substring(fileBaseName.lastIndexOf("."));
        String newFileBaseName = null;
        String newFileExtension = null;

        // For the chooser the copy is named "wallpaper" with the source extension, e.g.
        // wallpaper.png; otherwise the source file name is kept.
        if (previewChooser) {
            newFileBaseName = "wallpaper";
            newFileExtension = fileExtension;

            if (fileBaseName == null || "".equals(fileBaseName)) {
                newFileBaseName = "wallpaper";
                newFileExtension = ".jpg";
            }
        } else {
            newFileBaseName = fileBaseName;
            newFileExtension = fileExtension;

            if (fileBaseName == null || "".equals(fileBaseName)) {
                newFileBaseName = "image";
                newFileExtension = ".jpg";
            }

        }

        // From Froyo on, the public Pictures directory is used; older levels build the same
        // Pictures path under external storage by hand, and both end in the same subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            targetDir = new File(baseDir, File.separator + "Kawaii");
        } else {
            File baseDir = Environment.getExternalStorageDirectory();
            targetDir = new File(baseDir + File.separator + "Pictures" + File.separator +
                    "Kawaii");
        }
        if (!targetDir.exists()) {
            // mkdirs also creates any parent directories that do not exist yet.
            targetDir.mkdirs();
        }

        String targetPath = targetDir.getAbsolutePath();
        String targetUriString = null;

        if (targetPath != null) {
            // Returns a file URI string for a name not yet taken in the target folder.
            targetUriString = makeUniqueFileUri(targetPath, newFileBaseName, newFileExtension);
        }

        Uri targetUri = null;
        File targetFile = null;

        if (targetUriString != null) {
            // Parsing the file URI back gives the path the copy is written to.
            targetUri = Uri.parse(targetUriString);
            if (targetUri != null) {
                targetFile = new File(targetUri.getPath());
            }
        }

        // Copy the asset file from the assets folder.
        if (targetFile != null) {
            try {
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(assetFd, targetFile);
                // Notify other applications about the new file by broadcasting
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            } catch (IOException e) {
                e.printStackTrace();
                // With the file deleted, the later media store lookup finds no file, inserts
                // nothing, and so no chooser opens.
                targetFile.delete();
            }
        }

        return targetUri;
    }

    /**
     * Tries baseName plus extension, then appends 1, 2 and so on until a free name turns up; e.g.
     * with wallpaper.jpg and wallpaper1.jpg present, it returns a URI ending in wallpaper2.jpg.
     */
    private static String makeUniqueFileUri(String path, String baseName, String extension) {
        String newPath = baseName + extension;
        File newFile = new File(path, newPath);
        int count = 1;
        while (newFile.exists()) {
            newPath = baseName + count + extension;
            newFile = new File(path, newPath);
            count++;
        }
        // The file scheme is prefixed to the absolute path, so callers can parse it with Uri.parse
        // and read it back with getPath.
        return "file://" + path + File.separator + newPath;
    }

    /**
     * Streams the whole asset into the target file in 8 KiB chunks, replacing any earlier content;
     * errors are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFd, File targetFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buff = new byte[8 * 1024];
            int length;
            is = new BufferedInputStream(sourceFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            // read returns -1 at end of stream, and each write covers only the bytes actually read
            // in that pass.
            while ((length = is.read(buff)) != -1) {
                os.write(buff, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes it, so the file is complete only after
            // this block; a failure while closing is rethrown as well.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Broadcast listener receiving a notification when the wallpaper has been changed.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The flag filters out wallpaper changes made elsewhere, so the toast follows only a
            // change this activity started, and clearing it makes the toast show once.
            if (wallpaperSetInProgress) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }

    }

    // Called through OnPhotoClickListener when a thumbnail is clicked
    @Override
    public final void onPhotoClick(int position) {
        // Handle the onClick events for the gallery thumbnails here
        try {
            // The detail activity is looked up by name at run time; if the class cannot be found,
            // the tap is ignored.
            Class contentActivity = Class.forName("com.norrilor.cute.wallpaper.kawaii.hdwallpaper.Gallery220940_Content");
            Intent contentIntent = new Intent(this, contentActivity);
            // CLEAR_TOP brings back an existing detail activity in the task instead of stacking
            // another.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position from the "index_position" extra.
            contentIntent.putExtra("index_position", position);
            Navigator.navigate(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // do nothing
        }
    }
}
