package com.lorradex.model;

import org.json.JSONObject;

/**
 * What a click on a SaaS ad opens ("saas_on_click_material"). parse gives null for a null
 * object.
 */
public class SaasClickMaterial {

    public static SaasClickMaterial parse(JSONObject json) {
        return json == null ? null : new SaasClickMaterial();
    }
}
