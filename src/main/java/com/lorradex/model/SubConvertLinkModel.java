package com.lorradex.model;

import org.json.JSONObject;

/**
 * The ad's second conversion link ("sub_convert_link"): where it leads and how it opens. The flag
 * tells whether the link came from a landing page. A null object gives an empty link.
 */
public class SubConvertLinkModel {
    public final String linkUrl;
    public final String deepLinkUrl;
    public final int openType;
    public final boolean fromLandingPage;

    public SubConvertLinkModel(JSONObject json, boolean fromLandingPage) {
        JSONObject source = json != null ? json : new JSONObject();
        linkUrl = source.optString("link_url", "");
        deepLinkUrl = source.optString("deeplink_url", "");
        openType = source.optInt("open_type", 0);
        this.fromLandingPage = fromLandingPage;
    }
}
