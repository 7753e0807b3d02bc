package com.lorradex.model;

import org.json.JSONObject;

/**
 * The deep link of an ad, from its "deep_link" object: the URL that opens the app and the link
 * URL used when the app cannot be opened. A null object gives empty URLs.
 */
public class DeepLinkModel {
    public String openUrl;
    public String linkUrl;

    public DeepLinkModel(JSONObject json) {
        JSONObject source = json != null ? json : new JSONObject();
        openUrl = source.optString("deeplink_url", "");
        linkUrl = source.optString("fallback_url", "");
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
