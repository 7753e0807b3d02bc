// Stand-in for the animation engine's image delegate (behind com.lorradex.pp): asked for the bitmap
// of each image asset of a composition; null while it has none yet.
package com.lorradex.pp;

import android.graphics.Bitmap;

public interface ImageAssetDelegate {
    Bitmap fetchBitmap(LottieImageAsset asset);
}
