package com.lorradex.adconfig;

import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;

/**
 * The load-time rules of the cache strategy, from the settings' "cache_strategy" object; each is
 * 0 (off) when absent.
 */
public final class RemoteConfig {
    private RemoteConfig() {
    }

    private static JSONObject config() {
        JSONObject json = SdkContext.getCache().settings.optJSONObject("cache_strategy");
        return json != null ? json : new JSONObject();
    }

    // Milliseconds of average load time above which loads count as slow.
    public static int getLoadTimeThreshold() {
        return config().optInt("load_time_threshold", 0);
    }

    // Shows needed before the load time is judged.
    public static int getMinShowCount() {
        return config().optInt("min_show_count", 0);
    }

    // Average load time above which the show order is compared with the send order.
    public static int getSeqCheckThreshold() {
        return config().optInt("seq_check_threshold", 0);
    }
}
