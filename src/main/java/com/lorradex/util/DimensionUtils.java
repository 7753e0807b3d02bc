package com.lorradex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

/**
 * Turns template dimensions into pixels. Plain numbers and "dp" values are dp, "px" values are
 * pixels.
 */
public class DimensionUtils {
    public static volatile Handler mainHandler;

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    // Null, empty or unparsable text gives 0. For example "12" and "12dp" give 36 at density 3,
    // "12px" gives 12.
    public static float parseDimension(Context context, String value) {
        if (value == null) {
            return 0f;
        }
        String text = value.trim().toLowerCase();
        try {
            if (text.endsWith("px")) {
                return Float.parseFloat(text.substring(0, text.length() - 2).trim());
            }
            if (text.endsWith("dp")) {
                text = text.substring(0, text.length() - 2).trim();
            }
            return dpToPx(context, Float.parseFloat(text));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // Runs the task on the main (UI) thread.
    public static void post(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
