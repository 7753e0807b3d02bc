package com.lorradex.sym;

/**
 * One acquisition along a chain: where it ran, what it looked for, how it was found (hitLevel),
 * how long it took and how many of the expected nodes matched.
 */
public class AcquireEvent {
    public final String scene;
    public final String key;
    public final String traceToken;
    public final String hitLevel;
    public final long durationMs;
    public final boolean success;
    public final int matchedNodeCount;
    public final int expectedNodeCount;

    public AcquireEvent(String scene, String key, String traceToken, String hitLevel, long durationMs, boolean success, int matchedNodeCount, int expectedNodeCount) {
        this.scene = scene;
        this.key = key;
        this.traceToken = traceToken;
        this.hitLevel = hitLevel;
        this.durationMs = durationMs;
        this.success = success;
        this.matchedNodeCount = matchedNodeCount;
        this.expectedNodeCount = expectedNodeCount;
    }
}
