package com.lorradex.ad;

import java.util.List;

import org.json.JSONObject;

/**
 * The overlay part of an ad's overlay settings ("overlay" in its "templates"): whether overlays
 * are on and the items they show.
 */
public final class OverlayTemplate {

    private OverlayTemplate() {
    }

    private static JSONObject of(AdInfo adInfo) {
        JSONObject overlay = AdTemplates.of(adInfo).optJSONObject("overlay");
        return overlay != null ? overlay : new JSONObject();
    }

    public static boolean isEnabled(AdInfo adInfo) {
        return of(adInfo).optInt("enable", 0) == 1;
    }

    // Never null.
    public static List<SessionMeta> getItems(AdInfo adInfo) {
        return AdTemplates.items(of(adInfo), "items");
    }
}
