package com.lorradex.model2;

import android.graphics.Bitmap;

/**
 * One element of a game scene: a template instance placed by its centre, in dp.
 * <p>
 * A sprite is visible and unscaled until something sets otherwise; the renderer draws only
 * visible sprites that have a bitmap, and only visible sprites take a tap.
 */
public class Sprite {
    /** The template it was made from, e.g. "obstacle" or "guide_tip". */
    public String id;
    /** Position in the scene's list when it was added. */
    public int index;
    /** The template's category. */
    public String label;
    /** 0 for an image, 1 for an animation (a .json source). */
    public int type;
    public Bitmap bitmap;

    public double centerX;
    public double centerY;
    public double width;
    public double height;
    public double velocityY;

    public double scaleX = 1.0d;
    public double scaleY = 1.0d;
    public double alpha = 1.0d;
    public boolean visible = true;

    /** What a tap on it adds to the score. */
    public double scoreDelta;
    /** What passing it adds to the score; 1 when not positive. */
    public double score;
    /** Set once the runner ran into it. */
    public boolean hit;
    /** Set once the runner got past it. */
    public boolean passed;

    /** Whether (x, y) lies in its box, scaled about its centre. */
    public boolean containsPoint(double x, double y) {
        double halfWidth = width * scaleX / 2.0d;
        double halfHeight = height * scaleY / 2.0d;
        return x >= centerX - halfWidth && x <= centerX + halfWidth
                && y >= centerY - halfHeight && y <= centerY + halfHeight;
    }
}
