/*
 * Chain-tracing settings held in final fields, read from the "ats_chain_metrics" object of a JSON
 * root or taken from fixed defaults. The constructor clamps numeric inputs, so TraceCache and
 * FlushScheduler can rely on a positive entry limit and snapshot count and a flush interval of at
 * least one second.
 */
package com.lorradex.chaintrace;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 19})
public class AtsChainConfig {
    public final boolean enabled;
    public final float sampleRate;
    public final Set<String> blacklist;
    public final int healthThreshold;
    public final int maxEntries;
    public final int maxPayloadKb;
    public final int flushIntervalMs;
    public final int maxSnapshotPerSession;

    public AtsChainConfig(boolean enabled, float sampleRate, Set<String> blacklist, int healthThreshold, int maxEntries, int maxPayloadKb, int flushIntervalMs, int maxSnapshotPerSession) {
        this.enabled = enabled;
        // The rate is clamped to [0, 1]; e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.sampleRate = Math.max(0.0f, Math.min(1.0f, sampleRate));
        // A null blacklist becomes an empty set; a given set is kept by reference.
        this.blacklist = blacklist == null ? new HashSet<>() : blacklist;
        this.healthThreshold = healthThreshold;
        // Limits below 1 become 1, and intervals below 1000 ms become 1000 ms.
        this.maxEntries = Math.max(1, maxEntries);
        this.maxPayloadKb = Math.max(1, maxPayloadKb);
        this.flushIntervalMs = Math.max(1000, flushIntervalMs);
        this.maxSnapshotPerSession = Math.max(1, maxSnapshotPerSession);
    }

    public static AtsChainConfig defaultConfig() {
        return new AtsChainConfig(false, 1.0f, new HashSet<>(), 80, 200, 64, 30000, 3);
    }

    // A null root or absent object yields defaultConfig; otherwise each missing key falls back to
    // the same default value, so tracing stays off unless "enable" is true.
    public static AtsChainConfig fromJson(JSONObject root) {
        JSONObject data = root == null ? null : root.optJSONObject("ats_chain_metrics");
        if (data == null) {
            return defaultConfig();
        }
        return new AtsChainConfig(data.optBoolean("enable", false), (float) data.optDouble("sample_rate", 1.0d), parseBlacklist(data.optJSONArray("blacklist")), data.optInt("health_threshold", 80), data.optInt("max_entries", 200), data.optInt("max_payload_kb", 64), data.optInt("flush_interval_ms", 30000), data.optInt("max_snapshot_per_session", 3));
    }

    public boolean isBlacklisted(String key) {
        return !TextUtils.isEmpty(key) && this.blacklist.contains(key);
    }

    // Empty strings are skipped and duplicates collapse; a null array yields an empty set.
    private static Set<String> parseBlacklist(JSONArray array) {
        Set<String> result = new HashSet<>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            String item = array.optString(i);
            if (!TextUtils.isEmpty(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
