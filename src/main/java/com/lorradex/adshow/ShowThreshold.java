/*
 * Immutable threshold from StrategyFetcher.parseThreshold, which calls of only with pollTime above
 * 0 and needDoubleCheck 0 or 1. ShowThrottle adopts the poll time only when it is below 3000.
 */
package com.lorradex.adshow;

import com.lorradex.meta.ClassMeta;

/**
 * Show-threshold strategy: poll time in ms and whether a second check is needed.
 */
@ClassMeta({0, 1, 1070, 8})
public final class ShowThreshold {

    // Single disabled instance shared by all callers of none().
    public static final ShowThreshold NONE =
            new ShowThreshold(false, -1, -1, 0);

    public static ShowThreshold none() {
        return NONE;
    }

    public static ShowThreshold of(int pollTime, int needDoubleCheck, int confInfo) {
        return new ShowThreshold(true, pollTime, needDoubleCheck, confInfo);
    }

    public final boolean enabled;
    public final int pollTime;
    public final int needDoubleCheck;
    public final int confInfo;

    private ShowThreshold(boolean enabled, int pollTime, int needDoubleCheck, int confInfo) {
        this.enabled = enabled;
        this.pollTime = pollTime;
        this.needDoubleCheck = needDoubleCheck;
        this.confInfo = confInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPollTime() {
        return pollTime;
    }

    public int getNeedDoubleCheck() {
        return needDoubleCheck;
    }
}
