/*
 * Routes string reads and writes by provider name. Names registered at construction go to their
 * KeyValueProvider, and any other name falls through to a StorageFacade cache editor. The registry
 * is a lazily created singleton built with double-checked locking on a volatile field.
 */
package com.lorradex.pitaya;

import android.text.TextUtils;

import com.lorradex.interact.SensorSlotStore;
import com.lorradex.meta.ClassMeta;
import com.lorradex.primarykv.PrimaryKvProvider;
import com.lorradex.secondarykv.SecondaryKvProvider;
import com.sdk.storage.StorageFacade;

import java.util.HashMap;
import java.util.Map;

@ClassMeta(value={0,1,758,19})
public class ProviderRegistry {

    public static volatile ProviderRegistry instance;

    public Map<String, KeyValueProvider> providers = new HashMap<>();

    private ProviderRegistry() {
        register(PrimaryKvProvider.getInstance());
        register(SecondaryKvProvider.getInstance());
        register(SensorSlotStore.getInstance());
    }

    public static ProviderRegistry getInstance() {
        if (instance == null) {
            synchronized (ProviderRegistry.class) {
                if (instance == null) {
                    instance = new ProviderRegistry();
                }
            }
        }
        return instance;
    }

    private void register(KeyValueProvider provider) {
        // Keyed by getName, so a later provider with the same name replaces an earlier one.
        providers.put(provider.getName(), provider);
    }

    // 查找数据
    public String lookup(String providerName, String key, String defaultValue) {
        if (providers.containsKey(providerName)) {
            String result = providers.get(providerName).get(key, defaultValue);
            // A registered provider that returns null or empty is reported as "-1", which matches
            // the storage fallback's default for missing keys.
            return TextUtils.isEmpty(result) ? "-1" : result;
        }
        return StorageFacade.getCacheEditor(defaultValue, providerName, 0, null)
                .getString(key, "-1");
    }

    // 存储数据
    public void store(String providerName, String key, String value, String defaultValue) {
        if (providers.containsKey(providerName)) {
            providers.get(providerName).put(key, value, defaultValue);
        } else {
            // Unregistered names are written to the cache editor instead of being rejected.
            StorageFacade.getCacheEditor(defaultValue, providerName, 0, null)
                    .putString(key, value);
        }
    }
}
