package com.lorradex.bridge4;

import org.json.JSONObject;

/**
 * Sends a JSON request under a name and returns the JSON answer. JsonSenderProxy carries these as
 * codes 1 (getCount), 2 (send) and 3 (sendWithHeaders).
 */
public interface JsonSender {
    JSONObject send(String name, JSONObject body);

    JSONObject sendWithHeaders(String name, JSONObject body, JSONObject headers);

    int getCount(String name);
}
