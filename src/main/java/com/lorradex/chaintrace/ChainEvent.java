/*
 * Record of one traced call, built from an acquire event, a bridge event or a service model, and
 * grouped by TraceCache. Fields that a source lacks get -1 or an empty string.
 */
package com.lorradex.chaintrace;

import com.lorradex.service.ServiceModel;
import com.lorradex.sym.AcquireEvent;
import com.lorradex.sym.BridgeEvent;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 26})
public class ChainEvent {
    public final String category;
    public final String scene;
    public final String key;
    public final String traceToken;
    public final String hitLevel;
    public final int methodId;
    public final long durationMs;
    public final boolean success;
    public final int matchedNodeCount;
    public final int expectedNodeCount;

    public ChainEvent(String category, String scene, String key, String traceToken, String hitLevel, int methodId, long durationMs, boolean success, int matchedNodeCount, int expectedNodeCount) {
        this.category = category;
        this.scene = scene;
        this.key = key;
        this.traceToken = traceToken;
        this.hitLevel = hitLevel;
        this.methodId = methodId;
        this.durationMs = durationMs;
        this.success = success;
        this.matchedNodeCount = matchedNodeCount;
        this.expectedNodeCount = expectedNodeCount;
    }

    // Acquire events carry no method id, so it is -1.
    public static ChainEvent fromAcquire(AcquireEvent event) {
        return new ChainEvent("acquire", event.scene, event.key, event.traceToken, event.hitLevel, -1, event.durationMs, event.success, event.matchedNodeCount, event.expectedNodeCount);
    }

    // Bridge events have no hit level or node counts; the empty level and -1 counts make
    // CacheEntry.update record neither drift nor a missing node.
    public static ChainEvent fromBridge(BridgeEvent event) {
        return new ChainEvent("bridge", event.scene, event.key, event.traceToken, "", event.methodId, event.durationMs, event.success, -1, -1);
    }

    // The model's current and target versions fill the matched and expected node counts, so a
    // current version below the target counts as drift; a null model gives -1 for both.
    public static ChainEvent fromAts(String category, String key, ServiceModel model, boolean success) {
        return new ChainEvent(category, "ats", key, "", "", -1, 0L, success, model == null ? -1 : model.getCurrentVersion(), model == null ? -1 : model.getTargetVersion());
    }

    // Token, duration and outcome are left out, so calls differing only in those merge into one
    // entry; e.g. acquire, scene s, key k, hit level miss gives "acquire#s#k#miss#-1".
    public String toKey() {
        return this.category + "#" + this.scene + "#" + this.key + "#" + this.hitLevel + "#" + this.methodId;
    }
}
