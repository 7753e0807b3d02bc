package com.app.event;

import org.json.JSONObject;

/**
 * Receives the events a web page sends through its bridge.
 */
public interface EventCallback {

    void onEvent(String eventType, JSONObject param);
}
