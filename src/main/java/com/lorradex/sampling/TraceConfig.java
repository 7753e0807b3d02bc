/*
 * Holds one immutable set of trace-sampling settings, either the DEFAULT constant or the result of
 * fromJson. fromJson reads each key with a fallback, replaces non-positive window, count, delay,
 * TTL and session values with the DEFAULT numbers, and clamps both rates into 0..10000.
 * shouldSample is the single combined check; the other methods only return fields.
 */
package com.lorradex.sampling;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

/**
 * 追踪开关与采样配置。
 */
@ClassMeta(value = {0, 1, 801, 19})
public final class TraceConfig {
    // Disabled preset returned for a null object: 3000 ms interval, 1000 ms window, 4 windows,
    // 2000 ms destroy delay, 3-minute TTL, 16 sessions, matching the fallbacks in fromJson.
    public static final TraceConfig DEFAULT = new TraceConfig(
            false,
            0,
            0,
            3000,
            1000,
            4,
            2000,
            3 * 60 * 1000L,
            16
    );

    public final boolean enabled;
    /**
     * 一级采样率（0-10000）
     */
    public final int rate;
    /**
     * 二级采样率（0-10000）。
     */
    public final int secondaryRate;
    // Not corrected by fromJson, so it may be zero or negative, in which case shouldSample returns
    // false.
    public final int intervalMs;
    public final int windowIntervalMs;
    public final int windowCount;
    public final int destroyDelayMs;
    public final long maxSessionTtlMs;
    public final int maxActiveSessions;

    private TraceConfig(boolean enabled,
                        int rate,
                        int secondaryRate,
                        int intervalMs,
                        int windowIntervalMs,
                        int windowCount,
                        int destroyDelayMs,
                        long maxSessionTtlMs,
                        int maxActiveSessions) {
        this.enabled = enabled;
        this.rate = rate;
        this.secondaryRate = secondaryRate;
        this.intervalMs = intervalMs;
        this.windowIntervalMs = windowIntervalMs;
        this.windowCount = windowCount;
        this.destroyDelayMs = destroyDelayMs;
        this.maxSessionTtlMs = maxSessionTtlMs;
        this.maxActiveSessions = maxActiveSessions;
    }

    // The default parameters count only for missing keys; a non-positive default is still replaced
    // by 3 minutes and 16.
    public static TraceConfig fromJson(JSONObject trace,
                                       long defaultMaxSessionTtlMs,
                                       int defaultMaxActiveSessions) {
        if (trace == null) {
            return DEFAULT;
        }
        boolean enabled = trace.optBoolean("enable", false);
        int firstRate = trace.optInt("rate", 0);
        int secondaryRate = trace.optInt("f_rate", 0);
        int intervalMs = trace.optInt("interval", 3000);
        int windowIntervalMs = trace.optInt("window_interval", 1000);
        int windowCount = trace.optInt("window_count", 4);
        int destroyDelay = trace.optInt("destroy_delay", 2000);
        long maxSessionTtlMs = trace.optLong("max_session_ttl", defaultMaxSessionTtlMs);
        int maxActiveSessions = trace.optInt("max_active_sessions", defaultMaxActiveSessions);
        if (windowIntervalMs <= 0) {
            windowIntervalMs = 1000;
        }
        if (windowCount <= 0) {
            windowCount = 4;
        }
        // Example: destroy_delay = 0 becomes 2000, window_count = -2 becomes 4.
        if (destroyDelay <= 0) {
            destroyDelay = 2000;
        }
        if (maxSessionTtlMs <= 0) {
            maxSessionTtlMs = 3 * 60 * 1000L;
        }
        if (maxActiveSessions <= 0) {
            maxActiveSessions = 16;
        }
        // Both rates pass through clampRate here: 15000 becomes 10000, -7 becomes 0.
        return new TraceConfig(
                enabled,
                clampRate(firstRate),
                clampRate(secondaryRate),
                intervalMs,
                windowIntervalMs,
                windowCount,
                destroyDelay,
                maxSessionTtlMs,
                maxActiveSessions
        );
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 返回一级采样率。
     */
    public int getRate() {
        return rate;
    }

    /**
     * 返回二级采样率。
     */
    public int getSecondaryRate() {
        return secondaryRate;
    }

    // Example: enable=true, rate=100, f_rate=0, interval=3000 gives true; interval=-1 gives false.
    public boolean shouldSample() {
        return enabled && (rate > 0 || secondaryRate > 0) && intervalMs > 0;
    }

    public int getIntervalMs() {
        return intervalMs;
    }

    public int getWindowIntervalMs() {
        return windowIntervalMs;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public int getDestroyDelayMs() {
        return destroyDelayMs;
    }

    public long getMaxSessionTtlMs() {
        return maxSessionTtlMs;
    }

    public int getMaxActiveSessions() {
        return maxActiveSessions;
    }

    // Zero or negative becomes 0; anything above 10000 is capped at 10000.
    private static int clampRate(int percent) {
        if (percent <= 0) {
            return 0;
        }
        return Math.min(percent, 10000);
    }
}
