/*
 * Holds fixed fallback settings in an integer map and a string map filled once at class load, plus
 * helpers splitting a 32-bit int into 16-bit halves.
 */
package com.lorradex.featurebucket;

import java.util.HashMap;
import java.util.Map;

import com.lorradex.meta.ClassMeta;

@ClassMeta(data = {0, 1, 898, 21})
public class FeatureDefaults {
    public static final Map<String, Integer> intDefaults = new HashMap<>();
    public static final Map<String, String> stringDefaults = new HashMap<>();

    static {
        intDefaults.put("strategy_req_drop", 1);
        intDefaults.put("c_s_s_performance_device_level", 1);
        stringDefaults.put("c_s_s_performance_device_level", "{\"device_level\" : -1000}");
    }

    // Example: 0x00030005 gives 5 here and 3 from highHalf; the unsigned shift keeps highHalf
    // within 0..65535 for negative input.
    public static int lowHalf(int env) {
        return env & 0xffff;
    }

    public static int highHalf(int env) {
        return (env >>> 16) & 0xffff;
    }


}
