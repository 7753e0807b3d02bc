package com.lorradex.feature;

/**
 * Switch for the newer dynamic widgets: the reward/full skip countdown and the Lottie widget.
 */
public class FeatureFlags {

    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
