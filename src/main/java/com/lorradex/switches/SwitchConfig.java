package com.lorradex.switches;

import com.lorradex.callback2.SdkContext;

/**
 * Switches read live from the settings document.
 */
public final class SwitchConfig {

    private SwitchConfig() {
    }

    // Whether app events go to the analytics plug-in; off until the settings turn it on.
    public static boolean isAppLogEnabled() {
        return SdkContext.getCache().settings.optInt("pitaya_applog_enable", 0) == 1;
    }
}
