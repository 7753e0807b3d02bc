package com.lorradex.callback;

import org.json.JSONObject;

/**
 * Set on the app-log bridge (BridgeService.setCallback); told of each event as it is flushed.
 * CallbackBridge carries onEvent as code 1.
 */
public interface Callback {
    void onEvent(String channel, JSONObject data);
}
