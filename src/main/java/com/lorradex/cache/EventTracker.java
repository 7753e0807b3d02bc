package com.lorradex.cache;

import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

/**
 * Tracks the outcome of the SDK's background work as stats events through the ad_log service.
 */
public final class EventTracker {

    // A settings response: how long it took, whether it was accepted, and the server's message and
    // code (1 for accepted, -2 for a failed request).
    public static void track(long cost, boolean success, String message, int code) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "settings_response");
            event.put("cost", cost);
            event.put("success", success ? 1 : 0);
            event.putOpt("message", message);
            event.put("code", code);
        } catch (Exception ignored) {
        }
        send(event);
    }

    private static void send(JSONObject event) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog != null) {
            // Channel 1 is the stats channel.
            adLog.sendJson(event, (byte) 1);
        }
    }
}
