/*
 * Declares a call that sends one categorized, timestamped event with client, event and payload
 * data.
 */
package com.lorradex.events;

import org.json.JSONObject;

public interface EventSender {
    void send(String category, boolean critical, long timestampSeconds, ClientInfo clientInfo, JSONObject payload, EventInfo eventInfo);
}
