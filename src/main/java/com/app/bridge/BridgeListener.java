package com.app.bridge;

/**
 * Hears every message a bridge session receives, before its filters apply.
 */
public interface BridgeListener {

    void onMessage(String eventType, String message);
}
