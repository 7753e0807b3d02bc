package com.lorradex.model;

import org.json.JSONObject;

/**
 * How a download ad downloads, from the ad's "download_conf" object: the download type, whether
 * the download may start on a mobile network and whether the app installs by itself afterwards.
 */
public class DownloadConfModel {
    public final int downloadType;
    public final boolean allowMobileNetwork;
    public final boolean autoInstall;

    public DownloadConfModel(JSONObject json) {
        JSONObject source = json != null ? json : new JSONObject();
        downloadType = source.optInt("download_type", -1);
        allowMobileNetwork = source.optBoolean("allow_mobile_network", false);
        autoInstall = source.optBoolean("auto_install", false);
    }
}
