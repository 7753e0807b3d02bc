package com.lorradex.prefs;

/**
 * A named key-value file the SDK reads and writes: StorageFacade opens one over SharedPreferences.
 * Writes are kept at once for later reads.
 */
public interface EditorStorage {

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    int getInt(String key, int defaultValue);

    void putInt(String key, int value);
}
