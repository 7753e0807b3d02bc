package com.lorradex.ad;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The overlay settings of an ad (its "templates" object): the template type, whether it plays the
 * easy-play page (play_mode 1) or the effects page (play_mode 2), whether its pages are reported
 * and the chosen item remembered, and the items the pages show.
 */
public final class AdTemplates {

    private AdTemplates() {
    }

    // An empty object when the ad has none, so every setting reads as off.
    static JSONObject of(AdInfo adInfo) {
        JSONObject templates = adInfo != null ? adInfo.json.optJSONObject("templates") : null;
        return templates != null ? templates : new JSONObject();
    }

    // The items of an array, skipping entries that are not objects; empty when there is no array.
    static List<SessionMeta> items(JSONObject json, String key) {
        List<SessionMeta> items = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new SessionMeta(item));
            }
        }
        return items;
    }

    public static int getTypeId(AdInfo adInfo) {
        return of(adInfo).optInt("type_id", 0);
    }

    public static boolean isEasyPlay(AdInfo adInfo) {
        return of(adInfo).optInt("play_mode", 0) == 1;
    }

    public static boolean isEffects(AdInfo adInfo) {
        return of(adInfo).optInt("play_mode", 0) == 2;
    }

    public static boolean isReportEnabled(AdInfo adInfo) {
        return of(adInfo).optInt("report_enable", 0) == 1;
    }

    public static boolean isRememberEnabled(AdInfo adInfo) {
        return of(adInfo).optInt("remember_enable", 0) == 1;
    }

    // Null when the settings name no default item.
    public static SessionMeta getDefaultItem(AdInfo adInfo) {
        JSONObject item = of(adInfo).optJSONObject("default_item");
        return item != null ? new SessionMeta(item) : null;
    }

    // The easy-play items; never null.
    public static List<SessionMeta> getItems(AdInfo adInfo) {
        return items(of(adInfo), "items");
    }

    // Null when the settings name no effect item.
    public static EffectItem getEffectItem(AdInfo adInfo) {
        JSONObject item = of(adInfo).optJSONObject("effect_item");
        return item != null ? new EffectItem(item) : null;
    }

    /**
     * The item the effects page shows.
     */
    public static class EffectItem extends SessionMeta {
        public EffectItem(JSONObject json) {
            super(json);
        }
    }
}
