/*
 * Reads the asset twice: first for its bounds only, then for its pixels at the chosen sample size.
 * The task takes the ImageCache as its parameter, stores the drawable there from the background
 * thread, and hands it to the ImageView on the main thread.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset photo off the main thread, sampled down to the view's size, and puts it in the
 * cache. The view gets it only while its tag is still that asset path.
 */
public class ThumbnailLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private static final String TAG = "ThumbnailLoadTask";

    /**
     * Held weakly, so a pending task does not keep the view alive.
     */
    private final WeakReference<ImageView> viewRef;
    private final String assetPath;
    private final Resources resources;
    private final int targetSize;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.viewRef = new WeakReference<ImageView>(imageView);
        this.assetPath = assetPath;
        this.resources = imageView.getResources();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Uses the layout width when it is a fixed pixel size, otherwise the measured width. The
        // measured width is 0 before layout, and a target of 0 turns sampling off.
        this.targetSize = params != null && params.width > 0 ? params.width : imageView.getWidth();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            options.inSampleSize = 1;
            int shorterSide = Math.min(options.outWidth, options.outHeight);
            // The sample size doubles while the shorter side would still reach the target. For
            // example, with an 800 px side and a target of 80: 2, 4 and 8 pass (800 / 8 = 100,
            // which is at least 80), but 16 gives 50, so the decode uses 8.
            while (targetSize > 0 && shorterSide / (options.inSampleSize * 2) >= targetSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // decodeStream returns null for data it cannot decode, and then nothing is cached or
            // shown.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            caches[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            Log.w(TAG, "Unable to decode " + assetPath, e);
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each decode opens a fresh stream, because the bounds pass has already consumed the first
        // one.
        InputStream input = resources.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = viewRef.get();
        // The tag check stops a view that now shows another path from receiving this photo. The
        // drawable stays cached either way.
        if (drawable != null && imageView != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
