/*
 * Declares the operations a remote bridge exposes: setting two event listeners, flushing,
 * enabling, sending bytes, JSON, batches, messages and payloads, storing a named number, and
 * reading identity and session strings. RemoteProxy implements it by forwarding each call.
 */
package com.lorradex.remote;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.lorradex.bridge.JsonHandler;

public interface Bridge {
    public void setListener(EventListener ln);

    public void setCallback(EventListener cb);

    public void flush();

    public void setEnabled(boolean enabled);

    public void sendBytes(String name, byte channel, JsonHandler h);

    public void sendJson(JSONObject obj, byte channel);

    public boolean putNumber(String key, double number);

    public void sendBatch(String type, List<String> list, boolean append, Map<String, String> tags, JSONObject extra);

    public void sendMessage(String message);

    public void sendPayload(String appId, String eventId, String sessionId, String userId, String issueType, String channel, JSONObject crash, JsonHandler h);

    public String getIdentity();

    public String getSession();
}
