/*
 * Holds a request's path, tag, cache switch, target size, scale type and bitmap config in final
 * fields set once by the constructor, and returns each one unchanged through its ImageOptions
 * getter; getPlaceholder is the one getter that returns a constant, null.
 */
package com.lorradex.loader.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lorradex.bridge2.ImageOptions;

/**
 * The settings a request was submitted with, fixed at submit time.
 */
public class ImageTicket implements ImageOptions {

    public final String path;
    public final String tag;
    public final boolean cacheEnabled;
    public final int width;
    public final int height;
    public final ImageView.ScaleType scaleType;
    public final Bitmap.Config config;

    /**
     * No argument is checked, so null strings, a null scale type or config, and zero or negative
     * sizes are kept as given and come back from the getters the same way.
     */
    public ImageTicket(String path, String tag, boolean cacheEnabled, int width, int height,
            ImageView.ScaleType scaleType, Bitmap.Config config) {
        this.path = path;
        this.tag = tag;
        this.cacheEnabled = cacheEnabled;
        this.width = width;
        this.height = height;
        this.scaleType = scaleType;
        this.config = config;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    // The engine draws no placeholder.
    @Override
    public String getPlaceholder() {
        return null;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public Bitmap.Config getBitmapConfig() {
        return config;
    }
}
