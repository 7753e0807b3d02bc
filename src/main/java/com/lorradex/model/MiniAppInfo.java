package com.lorradex.model;

import org.json.JSONObject;

/**
 * The mini app a landing page opens ("wc_miniapp_info"): its id and the path within it. parse
 * gives null for a null object.
 */
public class MiniAppInfo {
    public String userName;
    public String path;
    public int miniProgramType;

    public static MiniAppInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MiniAppInfo info = new MiniAppInfo();
        info.userName = json.optString("user_name", "");
        info.path = json.optString("path", "");
        info.miniProgramType = json.optInt("miniprogram_type", 0);
        return info;
    }
}
