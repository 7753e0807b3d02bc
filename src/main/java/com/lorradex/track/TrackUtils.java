package com.lorradex.track;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayDeque;

/**
 * Which page sessions are tracked, and where a tracked page goes in a content view.
 */
public final class TrackUtils {

    private TrackUtils() {
    }

    // Sessions without a type (0) are not tracked.
    public static boolean isTrackable(int type) {
        return type > 0;
    }

    // The first FrameLayout of the view's tree, the view itself first, then breadth first; null
    // when there is none.
    public static ViewGroup findTrackContainer(View view) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        if (view != null) {
            queue.add(view);
        }
        while (!queue.isEmpty()) {
            View next = queue.poll();
            if (next instanceof FrameLayout) {
                return (ViewGroup) next;
            }
            if (next instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) next;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return null;
    }
}
