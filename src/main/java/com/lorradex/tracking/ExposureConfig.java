/*
 * Reads exposure-tracking settings from a show-config JSON object that is fetched again from the
 * SDK cache on every call, applying defaults and range checks to each value. Any failure or
 * missing config falls back to defaults, so no getter throws. The rate and request switch also
 * depend on the enable flag. The cold-period check measures time since the start time recorded in
 * BootClock.
 */
package com.lorradex.tracking;

import android.os.SystemClock;

import com.lorradex.meta.ClassMeta;
import com.lorradex.callback2.SdkContext;
import com.lorradex.startup.BootClock;

import org.json.JSONObject;

@ClassMeta(meta = {0, 1, 339, 8})
public final class ExposureConfig {
    // Any throwable from the cache or the config lookup becomes null, so every getter below takes
    // its default branch instead of failing.
    private static JSONObject loadConfig() {
        try {
            return SdkContext.getCache().getShowConfig();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isEnabled() {
        JSONObject config = loadConfig();
        if (config != null && config.has("enable")) {
            Object v = config.opt("enable");
            // Only a real JSON boolean is accepted; a string "true" or the number 1 yields false.
            if (v instanceof Boolean) {
                return ((Boolean) v).booleanValue();
            }
            return false;
        }
        return false;
    }

    public static float getRate() {
        if (!isEnabled()) {
            return 0f;
        }
        JSONObject config = loadConfig();
        if (config != null && config.has("rate")) {
            // A value that is not a number falls back to -1, which the range check rejects, so
            // 1.5, -0.2 or "abc" all give 0.
            double r = config.optDouble("rate", -1);
            if (r < 0 || r > 1) {
                return 0f;
            }
            return (float) r;
        }
        return 0f;
    }

    public static int getViewDepth() {
        JSONObject config = loadConfig();
        if (config != null && config.has("view_depth")) {
            int d = config.optInt("view_depth", 20);
            // Zero or negative depths are replaced, e.g. 0 or -3 become 20.
            if (d <= 0) {
                return 20;
            }
            return d;
        }
        return 20;
    }

    public static boolean isReqSwitchOn() {
        if (!isEnabled()) {
            return false;
        }
        JSONObject config = loadConfig();
        if (config != null && config.has("req_switch")) {
            Object v = config.opt("req_switch");
            if (v instanceof Boolean) {
                return ((Boolean) v).booleanValue();
            }
            return false;
        }
        return false;
    }

    public static int getWinDays() {
        JSONObject config = loadConfig();
        int days = config != null ? config.optInt("win_days", 7) : 7;
        return days > 0 ? days : 7;
    }

    public static int getColdSec() {
        JSONObject config = loadConfig();
        int coldSec = config != null ? config.optInt("cold_sec", 3000) : 3000;
        // Zero is kept and switches the cold period off; only negative values revert to 3000.
        return coldSec >= 0 ? coldSec : 3000;
    }

    public static boolean isInColdPeriod() {
        long elapsed = SystemClock.elapsedRealtime() - BootClock.startRealtime;
        int coldSec = getColdSec();
        // The 1000L factor keeps the product a long; with 3000 seconds the app counts as cold for
        // the first 3,000,000 ms.
        return coldSec > 0 && elapsed < coldSec * 1000L;
    }
}
