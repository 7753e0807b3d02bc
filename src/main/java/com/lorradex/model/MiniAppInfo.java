package com.lorradex.model;

import org.json.JSONObject;

/**
 * The mini app a landing page opens ("wc_miniapp_info"): the path within it. parse
 * gives null for a null object.
 */
public class MiniAppInfo {
    public String path;

    public static MiniAppInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MiniAppInfo info = new MiniAppInfo();
        info.path = json.optString("path", "");
        return info;
    }
}
