/*
 * Callbacks for connection events, numbered errors and JSON payloads received as org.json objects.
 */
package com.lorradex.vgn;

import org.json.JSONObject;

public interface ConnectionListener {
    void onConnect();

    void onDisconnect();

    void onError(int code, String message);

    void onRetry();

    void onPayload(JSONObject data);
}
