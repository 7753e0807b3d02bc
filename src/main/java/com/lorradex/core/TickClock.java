package com.lorradex.core;

import android.os.SystemClock;

/**
 * A coarse clock for the direct-connect checks: whole seconds since boot.
 */
public final class TickClock {

    private TickClock() {
    }

    public static int currentTick() {
        return (int) (SystemClock.elapsedRealtime() / 1000L);
    }
}
