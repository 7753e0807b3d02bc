package com.lorradex.cache;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reports the material cache and the settings fetch as stats events through the event pipeline,
 * the "ad_log" service. Without the pipeline nothing is sent.
 */
public final class EventTracker {

    public static final String EVENT_CACHE_QUERY = "material_cache_query";
    public static final String EVENT_CACHE_REMOVAL = "material_cache_removal";
    public static final String EVENT_SETTINGS_FETCH = "settings_fetch";

    private EventTracker() {
    }

    // The header of a material query.
    public static void track(JSONObject header) {
        send(EVENT_CACHE_QUERY, header);
    }

    // Material the CDN already held; an empty list sends nothing.
    public static void track(List<CacheDatabase.RemovalEntry> removals) {
        if (removals == null || removals.isEmpty()) {
            return;
        }
        JSONArray items = new JSONArray();
        try {
            for (CacheDatabase.RemovalEntry entry : removals) {
                JSONObject item = new JSONObject();
                item.put("sha1", entry.record.sha1);
                item.put("spra_id", entry.record.spraId);
                item.put("channel_id", entry.record.channelId);
                item.put("count", entry.count);
                items.put(item);
            }
            send(EVENT_CACHE_REMOVAL, new JSONObject().put("items", items));
        } catch (JSONException ignored) {
        }
    }

    // One settings fetch: its duration in ms, whether it succeeded, the message and the code.
    public static void track(long cost, boolean success, String message, int code) {
        try {
            send(EVENT_SETTINGS_FETCH, new JSONObject().put("duration", cost).put("success", success)
                    .put("message", message).put("code", code));
        } catch (JSONException ignored) {
        }
    }

    private static void send(String name, JSONObject payload) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog == null || payload == null) {
            return;
        }
        final String body = payload.toString();
        adLog.sendBytes(name, (byte) 1, new JsonHandler() {
            @Override
            public JSONObject handle(JSONObject json) throws JSONException {
                return new JSONObject(body);
            }
        });
    }
}
