package com.lorradex.feature;

import com.lorradex.appinfo.AppContextProvider;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

/**
 * The ad_log service as the feature-engineering events and the stats sampling reach it, for the
 * app a settings document or an app id names.
 */
public final class FeatureEngineering {

    private FeatureEngineering() {
    }

    // The app is the one the settings' app_config names.
    public static Bridge of(JSONObject settings) {
        JSONObject appConfig = settings != null ? settings.optJSONObject("app_config") : null;
        return getSampler(appConfig != null ? appConfig.optString("app_id", "") : "");
    }

    // Null while the ad_log service is not registered.
    public static Bridge getSampler(String appId) {
        return ServiceLocator.get("ad_log", AppContextProvider.getInstance().getPreferences(appId));
    }
}
