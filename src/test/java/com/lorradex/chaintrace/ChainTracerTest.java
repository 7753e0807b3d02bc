/*
 * Robolectric tests of ChainTracer, which admits acquire and bridge events into its cache, one
 * entry per key, only when the ats_chain_metrics settings enable it. It scores each entry's health
 * and sends an entry report through the ChainReportListener when a score falls below
 * health_threshold. On a timer of flush_interval_ms it sends a snapshot of all entries and empties
 * the cache. The last test covers TraceEventBuilder.trimPayload.
 */
package com.lorradex.chaintrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorradex.callback2.SdkContext;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;
import com.lorradex.sym.AcquireEvent;
import com.lorradex.sym.BridgeEvent;
import com.lorradex.thread.HandlerProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChainTracerTest {

    /**
     * Stores null settings after each test so the next one starts with chain metrics off, which
     * disabledByDefault depends on.
     */
    @After
    public void tearDown() {
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(null);
    }

    // With ats_chain_metrics on, events are admitted and scored, a failing entry is reported
    // at once, and the timer flushes a snapshot.
    @Test
    public void eventsAreAdmittedScoredAndFlushedOnTheTimer() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(new JSONObject(
                "{\"ats_chain_metrics\":{\"enable\":true,\"health_threshold\":60,\"flush_interval_ms\":2000,"
                        + "\"max_snapshot_per_session\":1,\"blacklist\":[\"skip\"]}}"));
        final List<String> names = new ArrayList<>();
        final List<JSONObject> payloads = new ArrayList<>();
        ChainTracer tracer = new ChainTracer(new ChainReportListener() {
            @Override
            public void send(String name, JSONObject payload) {
                names.add(name);
                payloads.add(payload);
            }
        });

        tracer.onAcquire(new AcquireEvent("splash", "ad_cfg", "t1", "memory", 12, true, 5, 5));
        // skip is on the blacklist, so this event is not admitted.
        tracer.onAcquire(new AcquireEvent("splash", "skip", "t2", "memory", 1, true, 1, 1));
        for (int i = 0; i < 3; i++) {
            // Three failing bridge events for the same key make one entry with three failures.
            tracer.onBridge(new BridgeEvent("splash", "player", "t3", 7, 4, false));
        }
        assertEquals(2, tracer.cache.entries.size());
        // Two failures and no success score 40, below 60: one entry report, the session's only one.
        assertEquals(1, names.size());
        assertEquals(ChainReportListener.EVENT_ENTRY, names.get(0));
        assertEquals(40, payloads.get(0).getInt("health_score"));
        assertEquals("player", payloads.get(0).getString("key"));

        // Idling the handler thread's looper runs the posted work that starts the flush scheduler.
        // Advancing the clock 2000 ms, the flush_interval_ms, then fires the flush.
        Looper looper = HandlerProvider.getHandlerThread().getLooper();
        shadowOf(looper).idle();
        assertTrue(tracer.scheduler.running);
        shadowOf(looper).idleFor(Duration.ofMillis(2000));

        assertEquals(2, names.size());
        assertEquals(ChainReportListener.EVENT_SNAPSHOT, names.get(1));
        JSONObject snapshot = payloads.get(1);
        assertEquals("interval", snapshot.getString("reason"));
        // Entries are listed in admission order: ad_cfg, scored 100, then player with its three
        // failures.
        assertEquals(2, snapshot.getInt("entry_count"));
        assertEquals(100, snapshot.getJSONArray("entries").getJSONObject(0).getInt("health_score"));
        assertEquals(3, snapshot.getJSONArray("entries").getJSONObject(1).getInt("failure_count"));
        // The flush empties the cache and leaves the scheduler stopped.
        assertFalse(tracer.cache.hasEntries());
        assertFalse(tracer.scheduler.running);
    }

    // Without the settings nothing is admitted.
    @Test
    public void disabledByDefault() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // The plain ChainReportListener is enough here, since nothing is admitted.
        ChainTracer tracer = new ChainTracer(new ChainReportListener());
        tracer.onAcquire(new AcquireEvent("splash", "ad_cfg", "t1", "memory", 12, true, 5, 5));
        assertFalse(tracer.cache.hasEntries());
    }

    // The payload limit is in kilobytes of UTF-8.
    @Test
    public void trimPayloadMeasuresKilobytes() throws Exception {
        StringBuilder text = new StringBuilder();
        // 1500 single-byte characters put the payload between 1 and 2 KB of UTF-8.
        for (int i = 0; i < 1500; i++) {
            text.append('x');
        }
        JSONObject payload = new JSONObject().put("scene", "s").put("trace_token", "t").put("detail", text);
        TraceEventBuilder builder = new TraceEventBuilder();
        // Under the limit the same object comes back; over it, a new object marked trimmed and
        // without detail is returned.
        assertSame(payload, builder.trimPayload(payload, 2));
        JSONObject trimmed = builder.trimPayload(payload, 1);
        assertTrue(trimmed.getBoolean("trimmed"));
        assertFalse(trimmed.has("detail"));
    }
}
