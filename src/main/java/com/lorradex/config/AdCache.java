package com.lorradex.config;

import com.lorradex.prefs.InputChannel;

import org.json.JSONObject;

/**
 * The SDK-wide switches and sub-configs read from the settings document, built once by
 * SdkContext.getCache. Until a settings document is applied every switch is off and every
 * sub-config is absent, so the callers fall back to their defaults.
 */
public class AdCache {
    public volatile JSONObject settings = new JSONObject();
    // Where debug.EventBridge writes the QA setting overrides; SdkContext.init attaches the settings file.
    public volatile InputChannel inputChannel;

    // The scheduler intervals and delays (explicit_interval, ambiguous_interval, ...).
    public JSONObject getConfig() {
        return settings.optJSONObject("scheduler_config");
    }

    // The rotation loading switch.
    public boolean isEnabled() {
        return settings.optInt("rotation_enable", 0) == 1;
    }

    public boolean isPitayaEnabled() {
        return settings.optInt("pitaya_enable", 0) == 1;
    }

    // The exposure config (enable, rate, cold_sec, ...).
    public JSONObject getShowConfig() {
        return settings.optJSONObject("show_config");
    }
}
