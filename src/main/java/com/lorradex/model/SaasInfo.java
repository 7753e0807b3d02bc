package com.lorradex.model;

import org.json.JSONObject;

/**
 * The store an ad's SaaS conversion leads to ("saas_info"). parse gives null for a null object.
 */
public class SaasInfo {

    public static SaasInfo parse(JSONObject json) {
        return json == null ? null : new SaasInfo();
    }
}
