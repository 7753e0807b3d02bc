package com.lorradex.tracking;

import com.lorradex.hls.Logger;

/**
 * Tells the tracking classes whether their debug output is wanted: it follows the SDK's debug
 * switch.
 */
public final class HandleBridge {

    public static boolean isEnabled() {
        return Logger.debugEnabled;
    }
}
