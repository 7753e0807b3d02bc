/*
 * Adds a View delivery and a refresh notification that takes no arguments to HandleBridge.
 */
package com.lorradex.us;

import android.view.View;

import com.lorradex.kt.HandleBridge;

public interface ViewCallback extends HandleBridge {
    void onView(View view);
    void onRefresh();

}
