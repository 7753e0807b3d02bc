package com.lorradex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named config file over SharedPreferences. Values are kept as text.
 */
public class ConfigStore {

    public final String name;

    public ConfigStore(String name) {
        this.name = name;
    }

    // All entries go in one write; a null value removes its key.
    public void saveAll(Context context, Map<String, Object> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue() != null ? String.valueOf(entry.getValue()) : null);
        }
        editor.apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
