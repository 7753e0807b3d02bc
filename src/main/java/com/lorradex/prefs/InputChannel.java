package com.lorradex.prefs;

/**
 * A channel that takes string values under keys (the QA setting overrides of debug.EventBridge).
 * InputChannelProxy carries put as code 1.
 */
public interface InputChannel {
    void put(String key, String value);
}
