/*
 * Saves and reads string config values in a ConfigStore under keys built from lag, so lag 3 gives
 * tnc_config3. Only type 1 is handled.
 */
package com.lorradex.two;

import android.content.Context;

import com.lorradex.meta.ClassMeta;
import com.lorradex.storage.ConfigStore;

import java.util.LinkedHashMap;
import java.util.Map;

@ClassMeta(value = {0, 1, 802, 13})
public class TncConfig {

    public ConfigStore store;

    public TncConfig(ConfigStore store) {
        this.store = store;
    }

    public void saveConfig(Context context, int type, String value, int lag) {
        try {
            Map<String, Object> editor = new LinkedHashMap<>();
            // Any other type leaves the map empty, yet saveAll is still called with it when a
            // store exists; exceptions from the store are swallowed.
            switch (type) {
                case 1:
                    editor.put(configKey(lag), value);
                    break;
            }
            if (store != null) {
                store.saveAll(context, editor);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public String getConfig(Context context, int type, int lag) {
        Object config = "";
        try {
            switch (type) {
                case 1:
                    config = "";
                    if (store != null) {
                        String key = configKey(lag);
                        config = store.getString(context, key, "");
                    }
                    break;
            }
        } catch (Exception e) {
            config = "";
        }
        // Callers always get a String: another type, a missing store, an exception or a null
        // result each yield an empty string.
        return config instanceof String ? String.valueOf(config) : "";
    }

    private static String configKey(int i) {
        return "tnc_config" + String.valueOf(i);
    }

}
