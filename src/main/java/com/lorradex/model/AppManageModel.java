package com.lorradex.model;

import org.json.JSONObject;

/**
 * The app's management facts a download ad shows (its developer, version, permissions and privacy
 * policy), from the ad's "app_manage" object.
 */
public class AppManageModel {
    public final String developerName;
    public final String appVersion;
    public final String permissionsUrl;
    public final String policyUrl;

    public AppManageModel(JSONObject json) {
        JSONObject source = json != null ? json : new JSONObject();
        developerName = source.optString("developer_name", "");
        appVersion = source.optString("app_version", "");
        permissionsUrl = source.optString("permissions_url", "");
        policyUrl = source.optString("policy_url", "");
    }
}
