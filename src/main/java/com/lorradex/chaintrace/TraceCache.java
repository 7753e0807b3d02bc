/*
 * Aggregates chain events into per-key counters kept in insertion order, bounded by the configured
 * entry limit, and renders them as a JSON snapshot for FlushScheduler. Each event merges into the
 * entry for its toKey value; a key not yet present is refused once the limit is reached, while
 * existing keys keep updating. The public methods synchronize on the cache, so admissions from any
 * thread and snapshot or clear calls from the flush task see consistent state.
 */
package com.lorradex.chaintrace;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 13})
public class TraceCache {
    // Insertion order makes the first key the oldest, which evictOldest removes first.
    public final LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<>();
    public AtsChainConfig config = AtsChainConfig.defaultConfig();

    @ClassMeta(id = {0, 1, 115, 560})
    public static final class Admission {
        // Set when a new event was dropped because the cache is full.
        public final boolean admitted;
        // Entry that took the event; null when the event was ignored or dropped.
        public final CacheEntry entry;

        public Admission(boolean admitted, CacheEntry entry) {
            this.admitted = admitted;
            this.entry = entry;
        }
    }

    // Lowering maxEntries trims at once; e.g. 200 entries under a new limit of 150 lose the first
    // 50 inserted.
    public synchronized void setConfig(AtsChainConfig config) {
        this.config = config == null ? AtsChainConfig.defaultConfig() : config;
        evictOldest();
    }

    public synchronized Admission admit(ChainEvent event) {
        // Ignored events (null, tracing off, or a blacklisted key) give admitted false and a null
        // entry.
        if (event == null || !this.config.enabled || this.config.isBlacklisted(event.key)) {
            return new Admission(false, null);
        }
        // A new key is dropped rather than evicting an old one: with maxEntries 200 and 200 keys
        // held, a 201st key is refused while existing keys still update.
        if (!this.entries.containsKey(event.toKey()) && this.entries.size() >= this.config.maxEntries) {
            return new Admission(true, null);
        }
        CacheEntry entry = this.entries.get(event.toKey());
        // A new entry copies the grouping fields, then update counts this event, so it starts at
        // totalCount 1.
        if (entry == null) {
            entry = new CacheEntry(event);
            this.entries.put(event.toKey(), entry);
        }
        entry.update(event);
        return new Admission(false, entry);
    }

    // Entries are listed in insertion order; on JSONException the partly filled root is still
    // returned.
    public synchronized JSONObject buildSnapshot(HealthScorer scorer, String reason) {
        JSONObject root = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            root.put("reason", reason);
            root.put("entry_count", this.entries.size());
            for (CacheEntry entry : this.entries.values()) {
                JSONObject item = entry.toJson(scorer);
                if (item != null) {
                    list.put(item);
                }
            }
            root.put("entries", list);
        } catch (JSONException e) {
        }
        return root;
    }

    public synchronized void clear() {
        this.entries.clear();
    }

    public synchronized boolean hasEntries() {
        return !this.entries.isEmpty();
    }

    // Only called from setConfig, which already holds the lock.
    private void evictOldest() {
        while (this.entries.size() > this.config.maxEntries) {
            Iterator<String> it = this.entries.keySet().iterator();
            if (!it.hasNext()) {
                return;
            }
            it.next();
            it.remove();
        }
    }

    @ClassMeta(id = {0, 1, 115, 108})
    public static class CacheEntry {
        public final String category;
        public final String scene;
        public final String key;
        public final String hitLevel;
        public final int methodId;
        public String traceToken;
        public int totalCount;
        public int successCount;
        public int failureCount;
        public int versionDriftCount;
        public int missingNodeCount;
        public long durationMs;

        public CacheEntry(ChainEvent event) {
            this.category = event.category;
            this.scene = event.scene;
            this.key = event.key;
            this.hitLevel = event.hitLevel;
            this.methodId = event.methodId;
        }

        public void update(ChainEvent event) {
            this.totalCount++;
            if (event.success) {
                this.successCount++;
            } else {
                this.failureCount++;
            }
            // Drift counts only when node counts are known and fewer matched than expected; e.g.
            // matched 2 of 3 counts, while matched -1 never does.
            if (event.expectedNodeCount > event.matchedNodeCount && event.matchedNodeCount >= 0) {
                this.versionDriftCount++;
            }
            // Either of these hit levels counts as a missing node.
            if ("miss".equals(event.hitLevel) || "remote_fallback".equals(event.hitLevel)) {
                this.missingNodeCount++;
            }
            // The latest non-null token wins; the empty token from fromAts also overwrites it.
            if (event.traceToken != null) {
                this.traceToken = event.traceToken;
            }
            // Durations are summed across updates, with negatives adding 0.
            this.durationMs += Math.max(0L, event.durationMs);
        }

        // On JSONException the partly filled object is returned.
        public JSONObject toJson(HealthScorer scorer) {
            JSONObject item = new JSONObject();
            try {
                item.put("category", this.category);
                item.put("scene", this.scene);
                item.put("key", this.key);
                item.put("hit_level", this.hitLevel);
                item.put("method_id", this.methodId);
                item.put("trace_token", this.traceToken);
                item.put("total_count", this.totalCount);
                item.put("success_count", this.successCount);
                item.put("failure_count", this.failureCount);
                item.put("version_drift_count", this.versionDriftCount);
                item.put("missing_node_count", this.missingNodeCount);
                item.put("duration_ms", this.durationMs);
                item.put("health_score", scorer.score(this));
                return item;
            } catch (JSONException e) {
                return item;
            }
        }
    }
}
