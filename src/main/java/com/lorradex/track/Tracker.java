package com.lorradex.track;

import com.lorradex.ad.AdInfo;
import com.lorradex.ad.SessionMeta;
import com.lorradex.hm.EventLogger;

import org.json.JSONObject;

/**
 * Reports how showing a page of an ad went, as an ad event.
 */
public final class Tracker {

    private Tracker() {
    }

    // code says why a show failed (0 when it did not or the reason is unknown); extra, when given,
    // goes with the event as is.
    public static void reportResult(AdInfo adInfo, SessionMeta session, boolean success, int code, JSONObject extra) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("success", success ? 1 : 0);
            extras.put("code", code);
            if (session != null) {
                extras.put("title", session.getTitle());
                extras.put("ugen_id", session.getUgenId());
                extras.put("container_type", session.getContainerType());
            }
            extras.putOpt("extra", extra);
        } catch (Exception ignored) {
        }
        EventLogger.report(adInfo, "overlay_page_result", extras);
    }
}
