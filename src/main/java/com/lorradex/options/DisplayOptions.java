package com.lorradex.options;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * How a page lays out its content in its container: the size (MATCH_PARENT, WRAP_CONTENT or
 * pixels) and the gravity. The default fills the container.
 */
public class DisplayOptions {
    public int width = ViewGroup.LayoutParams.MATCH_PARENT;
    public int height = ViewGroup.LayoutParams.MATCH_PARENT;
    public int gravity = Gravity.NO_GRAVITY;
}
