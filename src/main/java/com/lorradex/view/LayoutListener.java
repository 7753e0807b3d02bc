package com.lorradex.view;

/**
 * Receives the measure, layout, size, attach and focus callbacks of a template component's view.
 * The component that builds the view registers itself, so its layout attributes reach the view.
 */
public interface LayoutListener {

    /** Returns the width spec at index 0 and the height spec at index 1 to measure with. */
    int[] measure(int widthMeasureSpec, int heightMeasureSpec);

    /** The view's new bounds, before it lays out its own children. */
    void layout(int left, int top, int right, int bottom);

    /** The view's size changed. */
    void onLayoutChanged(int width, int height, int oldWidth, int oldHeight);

    void onAttached();

    void onDetached();

    void onFocusChanged(boolean hasWindowFocus);
}
