package com.evrania.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide memory cache of contact photos, keyed by the contact's photo key and limited to an
 * eighth of the heap.
 */
public enum ImageCache {
    /**
     * An enum constant, so there is one cache per process, created on first use.
     */
    INSTANCE;

    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // This must use the same unit as the limit, KiB. A bitmap under 1 KiB counts
                    // as 0.
                    return bitmap.getByteCount() / 1024;
                }
            };

    /** The cached bitmap, or null when none is cached under the key. */
    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Null keys and bitmaps are skipped rather than stored.
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }
}
