package com.app.bridge;

import org.json.JSONObject;

/**
 * Takes the events a bridge session receives from its page.
 */
public interface EventDispatcher {

    void dispatchEvent(String eventType, JSONObject param);
}
