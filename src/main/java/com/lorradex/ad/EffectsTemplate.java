package com.lorradex.ad;

import java.util.List;

import org.json.JSONObject;

/**
 * The effects part of an ad's overlay settings ("effects" in its "templates"): whether effects
 * are on, the items of the effect frames and the item of the content host.
 */
public final class EffectsTemplate {

    private EffectsTemplate() {
    }

    private static JSONObject of(AdInfo adInfo) {
        JSONObject effects = AdTemplates.of(adInfo).optJSONObject("effects");
        return effects != null ? effects : new JSONObject();
    }

    public static boolean isEnabled(AdInfo adInfo) {
        return of(adInfo).optInt("enable", 0) == 1;
    }

    // Never null.
    public static List<SessionMeta> getItems(AdInfo adInfo) {
        return AdTemplates.items(of(adInfo), "items");
    }

    // Null when the settings name no content item.
    public static SessionMeta getContentItem(AdInfo adInfo) {
        JSONObject item = of(adInfo).optJSONObject("content_item");
        return item != null ? new SessionMeta(item) : null;
    }
}
