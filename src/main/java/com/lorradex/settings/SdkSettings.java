/*
 * Turns a JSON array of per-ad settings into an immutable list of AdConfig records and looks
 * records up by ad name. applyConfig skips any entry that is not an object or has no "a_n" name,
 * clamps the three rates into 0 to 1, and floors the duration at 0. It builds the new list aside
 * and then publishes it with a single write to the volatile field. findAdConfig reads that field
 * once, so a lookup sees either the old list or the new one, never a half-built one.
 */
package com.lorradex.settings;

import android.os.Build;
import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.bytedance.msdk.report.plugin.AdnMaterialWindowCopyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassMeta(ids = {0, 1, 548, 19})
public class SdkSettings {

    // Holds the array's text form as last applied, or "" after reset or a null array; unlike
    // adConfigs, this field is not volatile.
    public static String rawConfig = "";
    // Always replaced as a whole and never changed in place, so readers can iterate a snapshot
    // without locking.
    public static volatile List<AdConfig> adConfigs = new ArrayList<AdConfig>();

    public static void reset() {
        applyConfig(null);
    }

    // A null array clears both fields. Each accepted entry adds one AdConfig, so duplicate names
    // produce duplicate records, and findAdConfig returns the first of them.
    public static void applyConfig(JSONArray configArray) {
        rawConfig = configArray != null ? configArray.toString() : "";
        List<AdConfig> temp = new ArrayList<AdConfig>();
        if (configArray != null) {
            for (int index = 0; index < configArray.length(); index++) {
                JSONObject item = configArray.optJSONObject(index);
                if (item == null) {
                    continue;
                }
                String adName = item.optString("a_n");
                if (TextUtils.isEmpty(adName)) {
                    continue;
                }
                // Missing or non-numeric values fall back to 0. For example, "s_r": 1.5 becomes
                // 1.0 after clamping, and "s_d": -3 becomes 0.
                double sampleRate = item.optDouble("s_r", 0d);
                long sampleDuration = item.optLong("s_d", 0L);
                double exposureRate = item.optDouble("i_r", 0d);
                double clickRate = item.optDouble("d_r", 0d);
                // True only when "d_p" is exactly 1, the device runs API 26 or higher, and the
                // class checked by isSdkAvailable loads. Short-circuiting means that class is only
                // touched on API 26 and up.
                boolean deviceCheck = item.optInt("d_p", 0) == 1
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && isSdkAvailable();
                temp.add(new AdConfig(adName, clampRatio(sampleRate), Math.max(0L, sampleDuration),
                        clampRatio(exposureRate), clampRatio(clickRate), deviceCheck));
            }
        }
        adConfigs = temp;
    }

    public static String getRawConfig() {
        return rawConfig;
    }

    // Any true deviceEnabled returns null at once, as do an empty list or an empty name. Otherwise
    // the first record whose name matches, ignoring case, is returned; for example, "Banner" finds
    // a record named "banner".
    public static AdConfig findAdConfig(String adName, boolean deviceEnabled) {
        List<AdConfig> configs = adConfigs;
        if (deviceEnabled || configs == null || configs.isEmpty() || TextUtils.isEmpty(adName)) {
            return null;
        }
        for (AdConfig config : configs) {
            if (config == null || TextUtils.isEmpty(config.adName)) {
                continue;
            }
            if (TextUtils.equals(config.adName, adName) || config.adName.equalsIgnoreCase(adName)) {
                return config;
            }
        }
        return null;
    }

    // Limits a value to the range 0 to 1, so -0.2 becomes 0 and 3 becomes 1. NaN fails both
    // comparisons and is returned unchanged.
    private static double clampRatio(double value) {
        if (value <= 0d) {
            return 0d;
        }
        if (value >= 1d) {
            return 1d;
        }
        return value;
    }

    private static boolean isSdkAvailable() {
        // 类不存在时访问会抛出异常
        try {
            // The result is discarded; the line only forces the class to resolve. Throwable is
            // caught because a missing class surfaces as an Error such as NoClassDefFoundError,
            // not as an Exception.
            AdnMaterialWindowCopyUtils.class.getClassLoader();
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    // Immutable record of one entry's settings after clamping. impressionRate is filled from the
    // "i_r" key and clickRate from "d_r".
    @ClassMeta(ids = {0, 1, 548, 220})
    public static class AdConfig {
        public final String adName;
        public final double sampleRate;
        public final long sampleDuration;
        public final double impressionRate;
        public final double clickRate;
        public final boolean deviceCheck;

        public AdConfig(String adName, double sampleRate, long sampleDuration,
                 double impressionRate, double clickRate, boolean deviceCheck) {
            this.adName = adName;
            this.sampleRate = sampleRate;
            this.sampleDuration = sampleDuration;
            this.impressionRate = impressionRate;
            this.clickRate = clickRate;
            this.deviceCheck = deviceCheck;
        }
    }
}
