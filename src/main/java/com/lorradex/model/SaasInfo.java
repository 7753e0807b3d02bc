package com.lorradex.model;

import org.json.JSONObject;

/**
 * The store an ad's SaaS conversion leads to ("saas_info"). parse gives null for a null object.
 */
public class SaasInfo {
    public String shopId;
    public String appId;
    public int saasType;

    public static SaasInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        SaasInfo info = new SaasInfo();
        info.shopId = json.optString("shop_id", "");
        info.appId = json.optString("app_id", "");
        info.saasType = json.optInt("saas_type", 0);
        return info;
    }
}
