package com.lorradex.model;

import org.json.JSONObject;

/**
 * How a download ad downloads, from the ad's "download_conf" object: whether the app installs by
 * itself afterwards.
 */
public class DownloadConfModel {
    public final boolean autoInstall;

    public DownloadConfModel(JSONObject json) {
        JSONObject source = json != null ? json : new JSONObject();
        autoInstall = source.optBoolean("auto_install", false);
    }
}
