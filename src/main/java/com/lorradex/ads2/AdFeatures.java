package com.lorradex.ads2;

import com.lorradex.sampling.MonitorRegistry;

/**
 * Switches of the ad features that depend on settings.
 */
public final class AdFeatures {

    private AdFeatures() {
    }

    // Ad sessions are kept only for the perf reports' snapshots, so they are wanted while a perf
    // monitor is on.
    public static boolean isAdSessionEnabled() {
        MonitorRegistry registry = MonitorRegistry.getInstance();
        return registry.getJankConfig().isEnabled()
                || registry.getCpuConfig().isEnabled()
                || registry.getMemConfig().isEnabled();
    }
}
