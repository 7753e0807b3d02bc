/*
 * Adds a view event to ViewCallback, with a nullable view, a nullable class name and an int
 * action, plus an x/y position.
 */
package com.lorradex.us;

import android.support.annotation.Nullable;
import android.view.View;

public interface TouchCallback extends ViewCallback {
    void onViewEvent(
            @Nullable View view,
            @Nullable String className,
            int action
    );
    void onPosition(float x, float y);
}
