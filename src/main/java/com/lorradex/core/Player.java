package com.lorradex.core;

import android.view.View;

/**
 * Told on the main thread how the render of a loaded ad ended: its view and result, or a failure
 * code and message.
 */
public interface Player {
    void onRenderSuccess(View view, AdResult result);

    void onRenderFail(int code, String message);
}
