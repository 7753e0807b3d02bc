package com.lorradex.startup;

/**
 * When the SDK started, on the clock that keeps counting through deep sleep.
 */
public final class BootClock {
    // SystemClock.elapsedRealtime() at the first SdkContext.init; 0 before it.
    public static volatile long startRealtime;
}
