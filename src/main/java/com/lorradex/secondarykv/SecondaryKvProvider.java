package com.lorradex.secondarykv;

import com.lorradex.pitaya.KeyValueProvider;
import com.sdk.storage.StorageFacade;

/**
 * The analytics plug-in's values in a cache file of their own, opened for the owner (an app id).
 */
public class SecondaryKvProvider implements KeyValueProvider {
    private static final SecondaryKvProvider INSTANCE = new SecondaryKvProvider();

    public static SecondaryKvProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "secondary_kv";
    }

    // "" when the key is absent.
    @Override
    public String get(String key, String owner) {
        return StorageFacade.getCacheEditor(owner, getName()).getString(key, "");
    }

    @Override
    public void put(String key, String value, String owner) {
        StorageFacade.getCacheEditor(owner, getName()).putString(key, value);
    }
}
