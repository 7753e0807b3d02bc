package com.lorradex.sym;

/**
 * One call carried across a bridge: where it ran, the service key, the method id, how long it
 * took and whether it succeeded.
 */
public class BridgeEvent {
    public final String scene;
    public final String key;
    public final String traceToken;
    public final int methodId;
    public final long durationMs;
    public final boolean success;

    public BridgeEvent(String scene, String key, String traceToken, int methodId, long durationMs, boolean success) {
        this.scene = scene;
        this.key = key;
        this.traceToken = traceToken;
        this.methodId = methodId;
        this.durationMs = durationMs;
        this.success = success;
    }
}
