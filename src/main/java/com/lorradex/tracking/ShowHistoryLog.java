package com.lorradex.tracking;

import com.lorradex.hls.Logger;

/**
 * Debug output of the show-history classes, written only while the debug switch is on.
 */
public final class ShowHistoryLog {
    private static final String TAG = "ShowHistory";

    public static void debug(String message) {
        if (!HandleBridge.isEnabled()) {
            return;
        }
        Logger.debugWithTag(TAG, message);
    }
}
