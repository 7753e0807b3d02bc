package com.lorradex.gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.lorradex.view.BaseView;

/**
 * Tracks one gesture at a time for a page whose tap, longTap and slide triggers share the touch
 * stream. A gesture starts with a press and ends when a trigger consumed it (reset) or when it is
 * released unconsumed (end).
 */
public class GestureHelper {

    // True from a press until reset or end.
    public boolean tracking;

    /**
     * Claims the moves and releases of a gesture whose press was not seen, such as the rest of a
     * gesture a trigger already consumed, so no trigger acts on half a gesture.
     */
    public boolean consumes(MotionEvent event) {
        return event.getActionMasked() != MotionEvent.ACTION_DOWN && !tracking;
    }

    /**
     * A press starts the gesture and keeps the page's parents from taking it over while the
     * triggers decide, so a scrolling parent does not swallow a slide.
     */
    public void handle(BaseView page, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return;
        tracking = true;
        ViewParent parent = parentOf(page);
        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * A trigger consumed the gesture.
     */
    public void reset() {
        tracking = false;
    }

    /**
     * The gesture ended without a trigger taking it; the parents may intercept again.
     */
    public void end(BaseView page) {
        tracking = false;
        ViewParent parent = parentOf(page);
        if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
    }

    private static ViewParent parentOf(BaseView page) {
        View view = page == null ? null : page.getView();
        return view == null ? null : view.getParent();
    }
}
