/*
 * Turns a loosely typed parameter map into one with String keys, renaming numeric keys through a
 * per-vendor lookup table. mapParams walks each entry, and mapKey picks the table by comparing the
 * vendor code case-insensitively. isValidValue then filters the values. Entries that fail either
 * step are dropped without any report. The result is a new HashMap, empty when the input is null
 * or empty.
 */
package com.lorradex.cache;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ClassMeta(id = {0, 1, 80, 18})
public final class PlatformMapper {

    // Example: with code "GDT", {1005: 7, "x": "", 2001: 1} gives {"p": 7}. The empty string value
    // drops "x", and 2001 is not in the gdt table. When two entries end up with the same key, the
    // one reached later in the input's iteration wins.
    public static Map<String, Object> mapParams(String code, Map data) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (data == null || data.isEmpty()) {
            return result;
        }
        Iterator it = data.entrySet().iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            // The raw Map type gives no guarantee on element type, so anything that is not a
            // Map.Entry is skipped.
            if (!(entry instanceof Map.Entry)) {
                continue;
            }
            Object key = ((Map.Entry) entry).getKey();
            Object value = ((Map.Entry) entry).getValue();
            String mapped = mapKey(code, key);
            if (!TextUtils.isEmpty(mapped) && isValidValue(value)) {
                result.put(mapped, value);
            }
        }
        return result;
    }

    // String keys pass through unchanged whatever the code. Other non-Number keys give null.
    // Number keys go through intValue, so 1005L and 1005.9 both map like 1005. An unknown or null
    // code gives null.
    private static String mapKey(String code, Object key) {
        if (key instanceof String) {
            return (String) key;
        }
        if (!(key instanceof Number)) {
            return null;
        }
        int code2 = ((Number) key).intValue();
        if (isSameProvider(code, "gdt")) {
            return mapGdt(code2);
        }
        if (isSameProvider(code, "ks")) {
            return mapKs(code2);
        }
        if (isSameProvider(code, "baidu")) {
            return mapBaidu(code2);
        }
        if (isSameProvider(code, "sigmob")) {
            return mapSigmob(code2);
        }
        return null;
    }

    // Covers 1001 to 1013. Any other value, including another vendor's codes, returns null.
    private static String mapGdt(int key) {
        switch (key) {
            case 1001:
                return "a_p_t";
            case 1002:
                return "i_a_a";
            case 1003:
                return "i_w_c_c_a";
            case 1004:
                return "a_s";
            case 1005:
                return "p";
            case 1006:
                return "d_c";
            case 1007:
                return "a_sc";
            case 1008:
                return "a_p";
            case 1009:
                return "v_d";
            case 1010:
                return "p_w";
            case 1011:
                return "p_h";
            case 1012:
                return "e_l";
            case 1013:
                return "b_t";
            default:
                return null;
        }
    }

    // Covers 2001 to 2009. Any other value returns null.
    private static String mapKs(int key) {
        switch (key) {
            case 2001:
                return "m_t";
            case 2002:
                return "i_t";
            case 2003:
                return "v_d";
            case 2004:
                return "v_w";
            case 2005:
                return "v_h";
            case 2006:
                return "a_sc";
            case 2007:
                return "a_d_c_d";
            case 2008:
                return "p_n";
            case 2009:
                return "ecpm";
            default:
                return null;
        }
    }

    // Covers 3001 to 3015. Any other value returns null.
    private static String mapBaidu(int key) {
        switch (key) {
            case 3001:
                return "a_a_t";
            case 3002:
                return "m_t";
            case 3003:
                return "a_m_t";
            case 3004:
                return "s_t";
            case 3005:
                return "c_w";
            case 3006:
                return "c_h";
            case 3007:
                return "c_s_t";
            case 3008:
                return "d";
            case 3009:
                return "i_a_p";
            case 3010:
                return "i_n_w_a_p";
            case 3011:
                return "r_time";
            case 3012:
                return "r_text";
            case 3013:
                return "d_s";
            case 3014:
                return "a_b_s";
            case 3015:
                return "r_i";
            default:
                return null;
        }
    }

    // Covers 4001 to 4009. Any other value returns null.
    private static String mapSigmob(int key) {
        switch (key) {
            case 4001:
                return "a_p_t";
            case 4002:
                return "i_t";
            case 4003:
                return "c";
            case 4004:
                return "v_d";
            case 4005:
                return "v_w";
            case 4006:
                return "v_h";
            case 4007:
                return "v_c_p";
            case 4008:
                return "v_p";
            case 4009:
                return "v_c_i_u";
            default:
                return null;
        }
    }

    // Keeps non-empty Strings and any Number or Boolean, including 0 and false. It drops nulls,
    // empty strings and every other type, such as nested maps or lists.
    private static boolean isValidValue(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return !TextUtils.isEmpty((String) value);
        }
        if (value instanceof Number) {
            return true;
        }
        if (value instanceof Boolean) {
            return true;
        }
        return false;
    }

    // A null or empty value on either side counts as no match, so a null code keeps only
    // String-keyed entries.
    private static boolean isSameProvider(String source, String clicker) {
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(clicker)
                && source.equalsIgnoreCase(clicker);
    }
}
