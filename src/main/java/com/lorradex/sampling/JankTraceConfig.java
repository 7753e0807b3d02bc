/*
 * Holds one immutable set of jank-sampling settings, built either as the DEFAULT constant or by
 * fromJson from a JSON object. fromJson reads each key with a fallback, replaces non-positive
 * window, delay, jank-interval, TTL and session-count values with the DEFAULT numbers, and clamps
 * both rates into 0..10000. shouldSample folds the switch, rates and interval into one answer; the
 * other methods only return fields.
 */
package com.lorradex.sampling;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

/**
 * Jank 观测开关与采样配置。
 */
@ClassMeta(value = {0, 1, 801, 26})
public final class JankTraceConfig {
    // All-off preset returned for a null root; its numbers match the fallbacks fromJson uses: 3000
    // ms interval, 500 ms window, 2 windows, 2000 ms destroy delay, 100 ms jank interval, 3-minute
    // TTL, 16 sessions.
    public static final JankTraceConfig DEFAULT = new JankTraceConfig(
            false,
            0,
            0,
            3000,
            500,
            2,
            2000,
            100,
            3 * 60 * 1000L,
            16
    );

    public final boolean enabled;
    public final int rate;
    public final int secondaryRate;
    public final int intervalMs;
    public final int windowIntervalMs;
    public final int windowCount;
    public final int destroyDelayMs;
    public final int jankIntervalMs;
    public final long maxSessionTtlMs;
    public final int maxActiveSessions;

    private JankTraceConfig(boolean enabled,
                            int rate,
                            int secondaryRate,
                            int intervalMs,
                            int windowIntervalMs,
                            int windowCount,
                            int destroyDelayMs,
                            int jankIntervalMs,
                            long maxSessionTtlMs,
                            int maxActiveSessions) {
        this.enabled = enabled;
        this.rate = rate;
        this.secondaryRate = secondaryRate;
        this.intervalMs = intervalMs;
        this.windowIntervalMs = windowIntervalMs;
        this.windowCount = windowCount;
        this.destroyDelayMs = destroyDelayMs;
        this.jankIntervalMs = jankIntervalMs;
        this.maxSessionTtlMs = maxSessionTtlMs;
        this.maxActiveSessions = maxActiveSessions;
    }

    // The two default parameters apply only when their keys are missing; a non-positive default
    // still ends up as 3 minutes and 16.
    public static JankTraceConfig fromJson(JSONObject root,
                                           long defaultMaxSessionTtlMs,
                                           int defaultMaxActiveSessions) {
        if (root == null) {
            return DEFAULT;
        }
        boolean enabled = root.optBoolean("enable", false);
        int firstRate = root.optInt("rate", 0);
        int secondaryRate = root.optInt("f_rate", 0);
        // interval is never corrected, so 0 or a negative value survives here and later makes
        // shouldSample return false.
        int intervalMs = root.optInt("interval", 3000);
        int windowIntervalMs = root.optInt("window_interval", 500);
        int windowCount = root.optInt("window_count", 2);
        int destroyDelay = root.optInt("destroy_delay", 2000);
        int jankIntervalMs = root.optInt("jank_interval", 100);
        long maxSessionTtlMs = root.optLong("max_session_ttl", defaultMaxSessionTtlMs);
        int maxActiveSessions = root.optInt("max_active_sessions", defaultMaxActiveSessions);
        // Example: window_interval of 0 or -5 becomes 500, so the window spacing is always
        // positive.
        if (windowIntervalMs <= 0) {
            windowIntervalMs = 500;
        }
        if (windowCount <= 0) {
            windowCount = 2;
        }
        if (destroyDelay <= 0) {
            destroyDelay = 2000;
        }
        if (jankIntervalMs <= 0) {
            jankIntervalMs = 100;
        }
        if (maxSessionTtlMs <= 0) {
            maxSessionTtlMs = 3 * 60 * 1000L;
        }
        if (maxActiveSessions <= 0) {
            maxActiveSessions = 16;
        }
        // Rates are clamped only here: rate = -3 becomes 0, f_rate = 25000 becomes 10000, and 300
        // stays 300.
        return new JankTraceConfig(
                enabled,
                clampRate(firstRate),
                clampRate(secondaryRate),
                intervalMs,
                windowIntervalMs,
                windowCount,
                destroyDelay,
                jankIntervalMs,
                maxSessionTtlMs,
                maxActiveSessions
        );
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRate() {
        return rate;
    }

    public int getSecondaryRate() {
        return secondaryRate;
    }

    // Example: enable=true, rate=0, f_rate=50, interval=3000 gives true; with interval=0 or
    // enable=false it gives false.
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

    public int getJankIntervalMs() {
        return jankIntervalMs;
    }

    public long getMaxSessionTtlMs() {
        return maxSessionTtlMs;
    }

    public int getMaxActiveSessions() {
        return maxActiveSessions;
    }

    // Zero or negative maps to 0; anything above 10000 is capped at 10000.
    private static int clampRate(int value) {
        if (value <= 0) {
            return 0;
        }
        return Math.min(value, 10000);
    }
}
