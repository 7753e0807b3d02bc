/*
 * Reads and writes strings and longs in one private SharedPreferences file that is reopened on
 * each call through SdkContext.getContext(), so that call must return a context before any get or
 * put.
 */
package com.lorradex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorradex.callback2.SdkContext;

/**
 * The SDK's shared key-value file, over SharedPreferences opened through the SDK context.
 */
public class KeyValueStore {

    public static final String FILE_NAME = "sdk_key_value_store";

    private static final KeyValueStore INSTANCE = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return SdkContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * apply queues the disk write and returns at once, yet a later get in this process already
     * sees the new value.
     */
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
