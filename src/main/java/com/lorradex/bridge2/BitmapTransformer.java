package com.lorradex.bridge2;

import android.graphics.Bitmap;

/**
 * Turns a decoded bitmap into the one that is cached and delivered.
 */
public interface BitmapTransformer {
    Bitmap transform(Bitmap bitmap);
}
