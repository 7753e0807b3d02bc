package com.lorradex.primarykv;

import com.lorradex.pitaya.KeyValueProvider;
import com.lorradex.storage.KeyValueStore;

/**
 * The analytics plug-in's values in the SDK's shared key-value file. The owner is not used: every
 * app shares the file.
 */
public class PrimaryKvProvider implements KeyValueProvider {
    private static final PrimaryKvProvider INSTANCE = new PrimaryKvProvider();

    public static PrimaryKvProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "primary_kv";
    }

    // "" when the key is absent.
    @Override
    public String get(String key, String owner) {
        return KeyValueStore.getInstance().getString(getName() + "_" + key, "");
    }

    @Override
    public void put(String key, String value, String owner) {
        KeyValueStore.getInstance().putString(getName() + "_" + key, value);
    }
}
