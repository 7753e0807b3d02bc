// Stand-in for the animation engine's view (behind com.lorradex.pp), called with short member
// names: n(boolean) sets looping, n() plays, w() cancels, n(id, bitmap) replaces an image asset's
// bitmap. It keeps its composition and the image assets' bitmaps, asking the delegate for those it
// lacks, and draws the current bitmap: that of the first image asset that has one. It plays no
// frames of its own.
package com.lorradex.pp;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

public class LottieAnimationView extends ImageView {
    public LottieComposition composition;
    public ImageAssetDelegate imageAssetDelegate;
    public boolean maintainOriginalImageBounds;
    public boolean loop;
    public boolean playing;
    // The bitmaps of this view's image assets by id; the composition is shared and stays as read.
    public final Map<String, Bitmap> bitmaps = new HashMap<>();

    public LottieAnimationView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setMaintainOriginalImageBounds(boolean maintain) {
        this.maintainOriginalImageBounds = maintain;
    }

    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
        this.imageAssetDelegate = delegate;
    }

    public void setComposition(LottieComposition composition) {
        this.composition = composition;
        bitmaps.clear();
        if (composition != null && imageAssetDelegate != null) {
            for (LottieImageAsset asset : composition.getImages().values()) {
                Bitmap bitmap = imageAssetDelegate.fetchBitmap(asset);
                if (bitmap != null) {
                    bitmaps.put(asset.id, bitmap);
                }
            }
        }
        showCurrentBitmap();
    }

    /** Sets whether the animation repeats. */
    public void n(boolean loop) {
        this.loop = loop;
    }

    /** Plays the animation. */
    public void n() {
        playing = composition != null;
    }

    /** Cancels the animation. */
    public void w() {
        playing = false;
    }

    /** Replaces the bitmap of the image asset id; returns the one it had, null for an unknown id. */
    public Bitmap n(String id, Bitmap bitmap) {
        if (composition == null || id == null || !composition.getImages().containsKey(id)) {
            return null;
        }
        Bitmap old = bitmap != null ? bitmaps.put(id, bitmap) : bitmaps.remove(id);
        showCurrentBitmap();
        return old;
    }

    private void showCurrentBitmap() {
        Bitmap current = null;
        if (composition != null) {
            for (String id : composition.getImages().keySet()) {
                current = bitmaps.get(id);
                if (current != null) {
                    break;
                }
            }
        }
        setImageBitmap(current);
    }
}
