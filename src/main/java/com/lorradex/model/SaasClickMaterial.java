package com.lorradex.model;

import org.json.JSONObject;

/**
 * What a click on a SaaS ad opens ("saas_on_click_material"). parse gives null for a null
 * object.
 */
public class SaasClickMaterial {
    public String schema;
    public String pageUrl;
    public int clickType;

    public static SaasClickMaterial parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        SaasClickMaterial material = new SaasClickMaterial();
        material.schema = json.optString("schema", "");
        material.pageUrl = json.optString("page_url", "");
        material.clickType = json.optInt("click_type", 0);
        return material;
    }
}
