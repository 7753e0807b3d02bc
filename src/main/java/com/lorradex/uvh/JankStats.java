/*
 * Holds one jank window's figures and their deltas from a session baseline as an immutable value,
 * and writes them out as JSON. toLogData writes the window's own figures under snake_case keys and
 * adds refresh_rate only when a device state is attached. toEvent builds on that object and adds
 * the stage, the downgrade flag and the three deltas. Any JSONException from a put is swallowed,
 * and the partly filled object is still returned.
 */
package com.lorradex.uvh;

import com.lorradex.yq.DeviceState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个时间窗口内的 Jank 指标，以及相对会话基线的差值。
 */
public final class JankStats {
    public final int frameCount;
    public final int jankCount;
    public final int jankPermille;
    public final int jankLevel;
    public final int maxMs;
    public final int avgMs;
    public final int p50Ms;
    public final int p95Ms;
    public final int thresholdMs;
    public final int p95DeltaMs;
    public final int jankDiffPermille;
    public final int jankLevelDiff;
    public final long sampleTime;
    public final DeviceState deviceState;

    /**
     * Stores each value as given; nothing is computed or checked here, so the caller is
     * responsible for keeping the deltas consistent with its baseline.
     */
    public JankStats(int frameCount,
                     int jankCount,
                     int jankPermille,
                     int jankLevel,
                     int maxMs,
                     int avgMs,
                     int p50Ms,
                     int p95Ms,
                     int thresholdMs,
                     int p95DeltaMs,
                     int jankDiffPermille,
                     int jankLevelDiff,
                     long sampleTime,
                     DeviceState deviceState) {
        this.frameCount = frameCount;
        this.jankCount = jankCount;
        this.jankPermille = jankPermille;
        this.jankLevel = jankLevel;
        this.maxMs = maxMs;
        this.avgMs = avgMs;
        this.p50Ms = p50Ms;
        this.p95Ms = p95Ms;
        this.thresholdMs = thresholdMs;
        this.p95DeltaMs = p95DeltaMs;
        this.jankDiffPermille = jankDiffPermille;
        this.jankLevelDiff = jankLevelDiff;
        this.sampleTime = sampleTime;
        this.deviceState = deviceState;
    }

    /**
     * Only four figures have getters; the others are read through the public final fields.
     */
    public int getJankCount() {
        return jankCount;
    }

    public int getJankPermille() {
        return jankPermille;
    }

    public int getJankLevel() {
        return jankLevel;
    }

    public int getP95Ms() {
        return p95Ms;
    }

    // One window of a session. ts is the window's end and delta_frame_ms the p95 change against the
    // session baseline, the two keys PerfReporter reads to find the peak.
    public JSONObject toEvent(String stage, boolean downgrade) {
        // Starting from toLogData keeps the keys the two outputs share identical; the deltas are
        // added only here.
        JSONObject event = toLogData();
        try {
            event.put("stage", stage);
            event.put("downgrade", downgrade);
            // The key name differs from the field name: p95DeltaMs is written as delta_frame_ms,
            // so a search by key has to land here.
            event.put("delta_frame_ms", p95DeltaMs);
            event.put("delta_jank_permille", jankDiffPermille);
            event.put("delta_jank_level", jankLevelDiff);
        } catch (JSONException ignore) {
        }
        return event;
    }

    // The window's own figures, without baseline deltas.
    public JSONObject toLogData() {
        JSONObject data = new JSONObject();
        try {
            data.put("ts", sampleTime);
            data.put("frame_count", frameCount);
            data.put("jank_count", jankCount);
            data.put("jank_permille", jankPermille);
            data.put("jank_level", jankLevel);
            data.put("max_frame_ms", maxMs);
            data.put("avg_frame_ms", avgMs);
            data.put("p50_frame_ms", p50Ms);
            data.put("p95_frame_ms", p95Ms);
            data.put("jank_interval_ms", thresholdMs);
            // Without a device state, refresh_rate is left out rather than written as null.
            if (deviceState != null) {
                data.put("refresh_rate", deviceState.getRefreshRate());
            }
        } catch (JSONException ignore) {
        }
        return data;
    }
}
