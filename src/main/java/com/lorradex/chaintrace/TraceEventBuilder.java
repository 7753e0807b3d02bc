/*
 * Builds single-entry report payloads from a cache entry and keeps them within a size limit.
 * buildEvent copies the entry's identity, counters and health score into a ReportPayload, along
 * with a one-element recent_nodes array. trimPayload then checks the serialized size against a
 * kilobyte limit and falls back to a small summary object when the payload is too large.
 */
package com.lorradex.chaintrace;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 18})
public class TraceEventBuilder {
    public final HealthScorer scorer = new HealthScorer();

    public ReportPayload buildEvent(String scene, String reason, TraceCache.CacheEntry entry) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("scene", scene);
            payload.put("trigger_scene", reason);
            // With a null entry, only scene and trigger_scene are set.
            if (entry != null) {
                payload.put("trace_token", entry.traceToken);
                payload.put("health_score", this.scorer.score(entry));
                payload.put("key", entry.key);
                payload.put("category", entry.category);
                payload.put("hit_level", entry.hitLevel);
                payload.put("failure_count", entry.failureCount);
                payload.put("version_drift_count", entry.versionDriftCount);
                payload.put("duration_ms", entry.durationMs);
                payload.put("recent_nodes", buildRecentNodes(entry));
                // exception_summary repeats the failure count.
                payload.put("exception_summary", entry.failureCount);
            }
        } catch (JSONException e) {
        }
        return new ReportPayload(payload);
    }

    // The long multiplier keeps large kilobyte limits from overflowing int.
    public JSONObject trimPayload(JSONObject payload, int maxPayloadKb) {
        if (payload == null) {
            return new JSONObject();
        }
        // If its UTF-8 size fits the limit, the same instance is returned, not a copy.
        if (payload.toString().getBytes(StandardCharsets.UTF_8).length <= maxPayloadKb * 1024L) {
            return payload;
        }
        // Over the limit, e.g. above 65536 bytes for maxPayloadKb 64, only four summary fields and
        // trimmed true are kept; absent keys become empty strings or 0.
        JSONObject trimmed = new JSONObject();
        try {
            trimmed.put("scene", payload.optString("scene"));
            trimmed.put("trigger_scene", payload.optString("trigger_scene"));
            trimmed.put("trace_token", payload.optString("trace_token"));
            trimmed.put("health_score", payload.optInt("health_score"));
            trimmed.put("trimmed", true);
        } catch (JSONException e) {
        }
        return trimmed;
    }

    // One-element array describing the entry itself; a null entry yields an empty array.
    private JSONArray buildRecentNodes(TraceCache.CacheEntry entry) {
        JSONArray array = new JSONArray();
        if (entry == null) {
            return array;
        }
        JSONObject node = new JSONObject();
        try {
            node.put("category", entry.category);
            node.put("key", entry.key);
            node.put("hit_level", entry.hitLevel);
            node.put("method_id", entry.methodId);
            node.put("trace_token", entry.traceToken);
        } catch (JSONException e) {
        }
        array.put(node);
        return array;
    }
}
