package com.lorradex.util;

import android.graphics.Color;

/**
 * Parses colour text such as "#RRGGBB", "#AARRGGBB" or a colour name.
 */
public class ColorParser {

    // Throws IllegalArgumentException for text that is not a colour.
    public static int parse(String value) {
        return Color.parseColor(value.trim());
    }

    public static int parseColor(String value, int fallback) {
        try {
            return parse(value);
        } catch (Exception e) {
            return fallback;
        }
    }
}
