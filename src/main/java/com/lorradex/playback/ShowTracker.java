package com.lorradex.playback;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.hm.EventLogger;

import org.json.JSONObject;

/**
 * Reports, as an ad event, each item a page of the ad is about to show.
 */
public final class ShowTracker {

    private ShowTracker() {
    }

    public static void track(AdInfo adInfo, SessionMeta item) {
        if (adInfo == null || item == null) {
            return;
        }
        JSONObject extras = new JSONObject();
        try {
            extras.put("title", item.getTitle());
            extras.put("container_type", item.getContainerType());
            extras.put("ugen_id", item.getUgenId());
        } catch (Exception ignored) {
        }
        EventLogger.report(adInfo, "overlay_item_show", extras);
    }
}
