/*
 * Holds one process-wide LRU map from asset path to decoded drawable, created on the first
 * getInstance call. On a miss, get starts the ThumbnailLoadTask the caller passes; that task
 * decodes the photo in the background and stores it with put, so later get calls for the same path
 * hit.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's memory cache of decoded photos, keyed by asset path and sized to an eighth of the
 * heap.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache() {
        // The budget is in kilobytes. For example, a 64 MB heap gives 65536 / 8 = 8192 KB.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // An entry weighs its bitmap's KB plus one, so even a tiny bitmap counts. An 80x80
                // ARGB_8888 bitmap is 25600 bytes and weighs 26.
                return value.getBitmap().getByteCount() / 1024 + 1;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Gives the cached drawable for the path. On a miss it starts the task, if any, which puts
     * the decoded photo here, and returns null.
     */
    public BitmapDrawable get(String path, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null && task != null) {
            // An AsyncTask runs only once, so a task can be handed over on one miss only; this
            // cache is passed as its parameter.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
