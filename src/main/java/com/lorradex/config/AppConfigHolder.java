package com.lorradex.config;

import android.content.Context;

import com.lorradex.callback2.SdkContext;

import org.json.JSONObject;

/**
 * The app config: the "app_config" object of the settings document held by SdkContext.getCache()
 * (app_id, event_enable, disable and the task settings). It is read when the holder is built and
 * again at each refresh, so a settings document applied in between is seen after the next
 * refresh.
 */
public class AppConfigHolder {
    private static final AppConfigHolder INSTANCE = new AppConfigHolder();

    // Never null; empty while the settings carry no app config.
    public volatile JSONObject config = new JSONObject();

    private AppConfigHolder() {
        refresh();
    }

    public static AppConfigHolder getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        JSONObject appConfig = getSettings().optJSONObject("app_config");
        config = appConfig != null ? appConfig : new JSONObject();
    }

    public Context getContext() {
        return SdkContext.getContext();
    }

    // The whole settings document, read live.
    public JSONObject getSettings() {
        return SdkContext.getCache().settings;
    }

    public JSONObject getConfig() {
        return config;
    }

    // Empty while no app id is configured.
    public String getAppId() {
        return config.optString("app_id", "");
    }

    public boolean isEventEnabled() {
        return config.optInt("event_enable", 0) == 1;
    }

    public boolean isDisabled() {
        return config.optInt("disable", 0) == 1;
    }
}
