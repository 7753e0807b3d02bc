/*
 * Holds one immutable set of light-sampling settings, either the DEFAULT constant or the result of
 * fromJson. fromJson reads each key with its own fallback, swaps non-positive window, count,
 * delay, TTL and session values for the DEFAULT numbers, and clamps both rates into 0..10000.
 * Unlike the jank settings there is no jank interval, and the defaults are longer and larger.
 */
package com.lorradex.sampling;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

/**
 * Light 观测开关与采样配置。
 */
@ClassMeta(value = {0, 1, 801, 8})
public final class LightTraceConfig {
    // Disabled preset returned for a null object: 60000 ms interval, 1000 ms window, 4 windows,
    // 8000 ms destroy delay, 3-minute TTL and 16 sessions, the same values fromJson falls back to.
    public static final LightTraceConfig DEFAULT = new LightTraceConfig(
            false,
            0,
            0,
            60_000,
            1000,
            4,
            8000,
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
    public final long maxSessionTtlMs;
    public final int maxActiveSessions;

    private LightTraceConfig(boolean enabled,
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

    // The default parameters are used only for missing keys; a non-positive default is still
    // replaced by 3 minutes and 16.
    public static LightTraceConfig fromJson(JSONObject light,
                                            long defaultMaxSessionTtlMs,
                                            int defaultMaxActiveSessions) {
        if (light == null) {
            return DEFAULT;
        }
        boolean enabled = light.optBoolean("enable", false);
        int firstRate = light.optInt("rate", 0);
        int secondaryRate = light.optInt("f_rate", 0);
        // interval keeps whatever is read, including 0 or negatives, which disables sampling
        // through shouldSample.
        int intervalMs = light.optInt("interval", 60_000);
        int windowIntervalMs = light.optInt("window_interval", 1000);
        int windowCount = light.optInt("window_count", 4);
        int destroyDelay = light.optInt("destroy_delay", 8000);
        long maxSessionTtlMs = light.optLong("max_session_ttl", defaultMaxSessionTtlMs);
        int maxActiveSessions = light.optInt("max_active_sessions", defaultMaxActiveSessions);
        if (windowIntervalMs <= 0) {
            windowIntervalMs = 1000;
        }
        if (windowCount <= 0) {
            windowCount = 4;
        }
        // Example: destroy_delay of -1 becomes 8000, not the jank value of 2000.
        if (destroyDelay <= 0) {
            destroyDelay = 8000;
        }
        if (maxSessionTtlMs <= 0) {
            maxSessionTtlMs = 3 * 60 * 1000L;
        }
        if (maxActiveSessions <= 0) {
            maxActiveSessions = 16;
        }
        // Example: rate = 12000 is stored as 10000, f_rate = -1 as 0.
        return new LightTraceConfig(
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

    public int getRate() {
        return rate;
    }

    public int getSecondaryRate() {
        return secondaryRate;
    }

    // Needs the switch on, a positive interval, and at least one rate above 0 after clamping.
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

    // Values of 0 or less become 0; larger ones are capped at 10000.
    private static int clampRate(int value) {
        if (value <= 0) {
            return 0;
        }
        return Math.min(value, 10000);
    }
}
