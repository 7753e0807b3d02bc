/*
 * Copies nine fixed keys of an app JSON object into a fresh AppModel, one field per key.
 */
package com.lorradex.parser;

import com.lorradex.model.AppModel;

import org.json.JSONObject;

/**
 * Reads an ad's "app" object into an AppModel; a null object gives null.
 */
public final class AppModelParser {
    private AppModelParser() {
    }

    public static AppModel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AppModel model = new AppModel();
        // An absent key falls back to "", so these fields are not null when the key is missing.
        model.id = json.optString("id", "");
        model.url = json.optString("url", "");
        model.appName = json.optString("app_name", "");
        model.packageName = json.optString("package_name", "");
        model.downloadUrl = json.optString("download_url", "");
        model.iconUrl = json.optString("icon_url", "");
        // A numeric string such as "4.5" is coerced to 4.5; a non-numeric value gives 0.
        model.score = json.optDouble("score", 0D);
        model.commentNum = json.optInt("comment_num", 0);
        model.appSize = json.optLong("app_size", 0L);
        return model;
    }
}
