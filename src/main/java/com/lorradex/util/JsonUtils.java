/*
 * Wraps org.json array parsing so that callers pass a fallback instead of handling the checked
 * JSONException.
 */
package com.lorradex.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtils {

    // Null, empty or malformed text gives the fallback.
    public static JSONArray parseArray(String value, JSONArray fallback) {
        if (value == null || value.length() == 0) {
            return fallback;
        }
        try {
            return new JSONArray(value);
        } catch (JSONException e) {
            return fallback;
        }
    }
}
