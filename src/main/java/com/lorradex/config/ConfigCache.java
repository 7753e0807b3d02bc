/*
 * Keeps integer config values, keyed by string, in a concurrent in-memory map that sits in front
 * of a persistent key-value store. loadFromJson copies every non-empty key of an ad's config JSON
 * into both the map and the store, and skips the write when the cached value is already equal.
 * getValue reads the map first, then falls back to the store and caches whatever it gets.
 * isEnabled maps a slot type to one of these keys and reads its lowest bit as an on/off flag,
 * allowing the slot when the value is -1.
 */
package com.lorradex.config;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.ad.AdInfo;
import com.lorradex.env.RuntimeEnv;
import com.sdk.storage.StorageFacade;
import com.lorradex.prefs.EditorStorage;
import com.lorradex.config.AppConfigHolder;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

@ClassMeta(value = {0,1,591,8})
public class ConfigCache {
    // The holder class is initialized on the first getInstance call, so the single instance is
    // created lazily without explicit locking.
    @ClassMeta(value = {0,1,591,546})
    private static class InstanceHolder {
        public static ConfigCache get() {
            return INSTANCE;
        }

        public static final ConfigCache INSTANCE = new ConfigCache();
    }

    public static ConfigCache getInstance() {
        return InstanceHolder.get();
    }

    // This also holds values that getValue loaded from the store or defaulted, so a key is read
    // from the store at most once unless persist replaces it.
    public final Map<String, Integer> cache = new ConcurrentHashMap<>();

    private ConfigCache() {}

    // The store handle is fetched on every call, so it depends on AppConfigHolder already holding
    // a context.
    private EditorStorage getStore() {
        return StorageFacade.getCacheEditor(
            AppConfigHolder.getInstance().getContext(),
            "sp_meta_common_config",
            1,
            RuntimeEnv.storageOption()
        );
    }

    public void loadFromJson(AdInfo adInfo) {
        if (adInfo == null) return;
        final JSONObject json = adInfo.getConfigJson();
        if (json == null) {
            return;
        }
        try {
            final Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                // A missing or non-integer value becomes -1, which isEnabled reads as "no config".
                final int value = json.optInt(key, -1);
                persist(key, value);
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }

    private void persist(String key, int value) {
        final Integer current = cache.get(key);
        // An unchanged value skips the store write; a changed or new one updates the map first,
        // even if the write then fails.
        if (current != null && current.intValue() == value) {
            return;
        }
        cache.put(key, value);
        try {
            getStore().putInt(key, value);
        } catch (Throwable ignored) {
            // ignore
        }
    }

    public int getValue(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        final Integer cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        int value = defaultValue;
        try {
            value = getStore().getInt(key, defaultValue);
        } catch (Throwable ignored) {
            // ignore
        }
        // The default is cached too, so later calls for the same key return this value even when
        // they pass a different default.
        cache.put(key, value);
        return value;
    }

    // Slot types 3 and 4 share the splash key, and unknown types give -1 without reading any key.
    private int resolveKeyForType(int slotType) {
        switch (slotType) {
            case 8:  return getValue("full_c_s",   -1);
            case 7:  return getValue("reward_c_s", -1);
            case 5:  return getValue("feed_c_s",   -1);
            case 9:  return getValue("draw_c_s",   -1);
            case 3:
            case 4:  return getValue("splash_c_s", -1);
            case 1:  return getValue("banner_c_s", -1);
            default: return -1;
        }
    }

    public boolean isEnabled(int slotType) {
        if (resolveKeyForType(slotType) == -1) {
            // no config found -> allow by default
            return true;
        }
        // The second lookup is served from the cache. For example, a value of 3 gives 3 & 1 = 1
        // (enabled), while 2 gives 0 (disabled).
        return (resolveKeyForType(slotType) & 1) == 1;
    }
}
