/*
 * Callback contract for the outcomes of loading settings. Within this code,
 * SettingsResponseCallback calls onSettingsFromRequest and SettingsRetryTask calls
 * onSettingsFailed.
 */
package com.lorradex.settings;

import org.json.JSONObject;

/**
 * 配置监听器
 */

public interface SettingsListener {

    void onSettingsResult(JSONObject response, boolean fromNetwork, JSONObject sdkConfig);

    void onSettingsCache(boolean fromCache, JSONObject sdkConfig);

    void onSettingsFromRequest(JSONObject response, JSONObject sdkConfig, boolean isInitialization);

    void onSettingsReceived(JSONObject response);

    void onSettingsFailed();
}
