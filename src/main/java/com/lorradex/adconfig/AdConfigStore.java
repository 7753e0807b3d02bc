package com.lorradex.adconfig;

import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;

/**
 * The load config of each ad type, from the settings' "ad_type_config" object, keyed by the type
 * ({"5": {"mode": 0, "rotation": 1}}): the queue mode and whether the type loads in rotation.
 */
public final class AdConfigStore {
    private AdConfigStore() {
    }

    // Null when the settings have no config for the type.
    public static Config getConfig(int type) {
        JSONObject all = SdkContext.getCache().settings.optJSONObject("ad_type_config");
        JSONObject json = all != null ? all.optJSONObject(String.valueOf(type)) : null;
        return json != null ? new Config(json) : null;
    }

    public static final class Config {
        public final JSONObject json;

        public Config(JSONObject json) {
            this.json = json;
        }

        public boolean isRotationMode() {
            return json.optInt("rotation", 0) == 1;
        }

        // The queue mode: 0 priority, 1 download, 3 shortage; -1 when absent.
        public int getMode() {
            return json.optInt("mode", -1);
        }
    }
}
