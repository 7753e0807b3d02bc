package com.lorradex.bridge2;

import android.graphics.Bitmap;

/**
 * Memory cache of decoded bitmaps, keyed by the request's cache key.
 */
public interface ImageCache extends CacheStore<String, Bitmap> {
}
