package com.lorradex.extras;

import org.json.JSONObject;

/**
 * Objects the SDK keeps with an ad in its extras, one per class, under the class's name.
 */
public final class ExtrasRegistry {
    private ExtrasRegistry() {
    }

    // Null when the extras hold none, or hold a value of another type under the name.
    public static <T> T get(JSONObject extras, Class<T> type) {
        if (extras == null || type == null) {
            return null;
        }
        Object value = extras.opt(type.getName());
        return type.isInstance(value) ? type.cast(value) : null;
    }

    // A null value removes the one kept.
    public static <T> void put(JSONObject extras, T value, Class<T> type) {
        if (extras == null || type == null) {
            return;
        }
        synchronized (extras) {
            if (value == null) {
                extras.remove(type.getName());
            } else {
                try {
                    extras.put(type.getName(), value);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
