package com.lorradex.event;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Watches the events the ad_log sender takes. While enabled, each event reaches the listener as a
 * map of its JSON fields, with the lag in milliseconds between the event's creation and its
 * hand-off to the sender.
 */
public class EventMonitor {

    public interface Listener {
        void onEvent(int lag, Map<String, Object> data);
    }

    private static final EventMonitor INSTANCE = new EventMonitor();

    public volatile boolean enabled;
    public volatile Listener listener;

    public static EventMonitor getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Nothing is passed on while disabled, without a listener, or for a null event.
    public void onEvent(long createdAt, JSONObject event) {
        Listener l = listener;
        if (!enabled || l == null || event == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        Iterator<String> keys = event.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, event.opt(key));
        }
        long lag = System.currentTimeMillis() - createdAt;
        l.onEvent((int) Math.max(0, Math.min(Integer.MAX_VALUE, lag)), data);
    }
}
