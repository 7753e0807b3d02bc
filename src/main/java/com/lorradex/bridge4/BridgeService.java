package com.lorradex.bridge4;

import com.lorradex.callback.Callback;

import org.json.JSONObject;

/**
 * Operations that RemoteBridge carries as command ids 1 to 12, for example getName as 1 and
 * isReady as 11.
 */
public interface BridgeService {
    public void sendEvent(String channel, JSONObject data);

    public void sendEventTo(String channel, JSONObject data);

    public void setCallback(Callback cb);

    public String getStringForFlag(boolean accessNetwork);

    public String resolve(String annotatedType, String mapper);

    public byte[] process(byte[] message, int flags);

    public void close();

    public boolean isReady();

    public String getName();

    public String getVersion();

    public void flush();

    public String getDeviceId();
}
