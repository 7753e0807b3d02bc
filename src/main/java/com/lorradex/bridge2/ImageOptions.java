package com.lorradex.bridge2;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image request settings. They cross as a RequestTicketProxy in LoadRequestProxy messages.
 */
public interface ImageOptions
{
    public String getPath();

    public String getTag();

    public boolean isCacheEnabled();

    public int getWidth();

    public int getHeight();

    public String getPlaceholder();

    public ImageView.ScaleType getScaleType();

    public Bitmap.Config getBitmapConfig();

}
