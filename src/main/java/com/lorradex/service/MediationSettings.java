package com.lorradex.service;

import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ValueSource;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "mediation_settings" service: the "mediation" part of the settings document in force
 * (csj_settings). Without one the mediation layer is off.
 */
public class MediationSettings implements ValueSource {
    public static final String KEY_MEDIATION = "mediation";

    private JSONObject section() {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        JSONObject doc = settings == null ? null : settings.getSettings();
        return doc == null ? null : doc.optJSONObject(KEY_MEDIATION);
    }

    // The mediation layer's name ("name").
    @Override
    public String getLabel() {
        JSONObject section = section();
        return section == null ? "" : section.optString("name");
    }

    // Whether the mediation layer is on ("enable").
    @Override
    public boolean isActive() {
        JSONObject section = section();
        return section != null && section.optBoolean("enable");
    }

    // How many ad networks it lists ("adn").
    @Override
    public int getCount() {
        JSONObject section = section();
        JSONArray adn = section == null ? null : section.optJSONArray("adn");
        return adn == null ? 0 : adn.length();
    }

    // When the settings it comes from were stored; 0 before a fetch.
    @Override
    public long getTimestamp() {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        return settings == null ? 0L : settings.getLastUpdate();
    }
}
