package com.lorradex.model;

import org.json.JSONObject;

/**
 * The app's management facts a download ad shows (the ad's "app_manage" object).
 */
public class AppManageModel {

    public AppManageModel(JSONObject json) {
    }
}
