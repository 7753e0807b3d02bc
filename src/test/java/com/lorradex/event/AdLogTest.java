/*
 * Runs the ad_log service end to end against a local CollectionServer that records each upload.
 * Setup points the API host and the app log, mediation and stats URLs at that server. It also
 * turns on cypher 4, sets the rate for "sampled_out" to 0 and installs a callback that records
 * every event the service posts to listeners. The tests send app-log, stats and mediation events
 * and tracking URLs, then poll the server for the decoded uploads. Teardown clears the stored
 * settings and the static listeners and stops the server so that no state carries into the next
 * test.
 */
package com.lorradex.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.lorradex.analytics.ErrorReporter;
import com.lorradex.analytics.SlidingWindowCounter;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.hm.ExtraDataSetter;
import com.lorradex.remote.Bridge;
import com.lorradex.servers.CollectionServer;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The ad_log service and the SDK's own reports through it, up to the collection server. */
@RunWith(RobolectricTestRunner.class)
public class AdLogTest {
    private CollectionServer server;
    private String base;
    /**
     * Each entry is a two-element array of the event name and its JSON as passed to the callback.
     */
    private final List<String[]> posted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        server = new CollectionServer();
        // start returns the base URL on which every endpoint below is built.
        base = server.start();
        SdkContext.getCache().settings = new JSONObject()
                .put("api_host", base)
                .put("app_config", new JSONObject().put("app_id", "5001"));
        // Refreshing after setting the cache's settings makes app id 5001 show up as appid in the
        // stats records checked later.
        AppConfigHolder.getInstance().refresh();
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(new JSONObject()
                .put(SettingsService.KEY_URL, base + "/applog/")
                .put(SettingsService.KEY_MEDIATION_LOG_URL, base + "/mediation/")
                .put(SettingsService.KEY_CYPHER_V4, true)
                .put("sampled_out", 0.0));
        // ad_log is fetched from ServiceLocator, and each test in this class fetches it again by
        // the same name.
        Bridge adLog = ServiceLocator.get("ad_log");
        adLog.setCallback((name, json) -> posted.add(new String[]{name, json}));
    }

    @After
    public void stop() {
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(null);
        // listeners is static on EventDispatcher, so it must be cleared or the next test's
        // callback would be added beside this one.
        EventDispatcher.listeners.clear();
        server.stop();
    }

    // The first stats record of this type the collector took, waiting up to 5 s; null if none.
    private JSONObject stat(String type) throws Exception {
        // Polls every 20 ms until the deadline, rescanning uploads as the server adds to it.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (CollectionServer.Upload u : server.uploads) {
                // Only uploads to the stats path are searched, and within each one the first
                // stats_list entry with the wanted type is returned.
                if (u.path.startsWith(com.lorradex.sender.EventSender.STATS_PATH)) {
                    JSONArray list = u.json.getJSONArray("stats_list");
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("type").equals(type)) {
                            return list.getJSONObject(i);
                        }
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static JSONObject params(CollectionServer.Upload upload, int i) throws Exception {
        return upload.json.getJSONArray("event_v3").getJSONObject(i).getJSONObject("params");
    }

    // An app-log event, a stats event and a mediation event are built, sent and decoded.
    @Test
    public void adLogSendsEachEventTypeToItsCollector() throws Exception {
        Bridge adLog = ServiceLocator.get("ad_log");
        // The log_extra string carries aid 1371, which becomes the upload header's aid.
        adLog.sendPayload("show", null, "umeng", "feed_ad", "show", null,
                new JSONObject().put("value", 42L).put("log_extra", "{\"req_id\":\"r-1\",\"aid\":1371}"),
                new ExtraDataSetter(new JSONObject().put("render", 1)));
        CollectionServer.Upload appLog = server.await("/applog/", 5000);
        assertNotNull(appLog);
        assertEquals("ss_app_log", appLog.json.getString("magic_tag"));
        assertEquals("1371", appLog.json.getJSONObject("header").getString("aid"));
        JSONObject show = params(appLog, 0);
        assertEquals(42L, show.getLong("value"));
        JSONObject extra = new JSONObject(show.getString("ad_extra_data"));
        assertEquals(1, extra.getInt("render"));
        // The session id in ad_extra_data is EventDispatcher.sessionId followed by an underscore
        // and more text.
        assertTrue(extra.getString("sdk_session_id").startsWith(EventDispatcher.sessionId + "_"));

        // In this test byte 1 sends to the stats collector and byte 3 to mediation; the object the
        // lambda returns becomes event_extra.
        adLog.sendBytes("sdk_stats", (byte) 1, json -> new JSONObject().put("cost", 12));
        JSONObject stat = stat("sdk_stats");
        // await with 0 ms takes an upload that is already in; the stats upload went out with
        // x-pglcypher 4, matching KEY_CYPHER_V4 in setup.
        assertEquals("4", server.await(com.lorradex.sender.EventSender.STATS_PATH, 0).headers.get("x-pglcypher"));
        assertEquals("5001", stat.getString("appid"));
        JSONObject statExtra = new JSONObject(stat.getString("event_extra"));
        assertEquals(12, statExtra.getInt("cost"));
        // stats_index is above 0 once a stats event has been sent.
        assertTrue(statExtra.getLong("stats_index") > 0);

        // For mediation the lambda both edits the outgoing JSON by setting params and returns the
        // extra, which then appears as event_extra inside those params.
        adLog.sendBytes("mediation_load", (byte) 3, json -> {
            json.put("params", new JSONObject().put("adn", "x"));
            return new JSONObject().put("waterfall", 2);
        });
        CollectionServer.Upload mediation = server.await("/mediation/", 5000);
        assertNotNull(mediation);
        JSONObject event = mediation.json.getJSONArray("event_v3").getJSONObject(0);
        assertEquals("mediation_load", event.getString("event"));
        assertEquals(2, new JSONObject(event.getJSONObject("params").getString("event_extra")).getInt("waterfall"));
        assertEquals("YOUR_APP_ID", mediation.json.getJSONObject("header").getString("aid"));

        // Tracking URLs are fetched; every event sent was posted to the listeners.
        adLog.sendBatch("show", Arrays.asList(base + "/track?a=1", ""), true, Collections.singletonMap("X-Ad", "1"), null);
        CollectionServer.Upload track = server.await("/track", 5000);
        assertEquals("GET", track.method);
        assertEquals("1", track.headers.get("X-Ad"));
        List<String> names = new ArrayList<>();
        for (String[] p : posted) {
            names.add(p[0]);
        }
        // names.toString() is the failure message, so a failure shows what was actually posted.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("show", "sdk_stats", "mediation_load")));
    }

    @Test
    public void samplingDropsEventsTheSettingsRateRules() throws Exception {
        Bridge adLog = ServiceLocator.get("ad_log");
        // With "sampled_out" at rate 0, putNumber returns false, and it returns true for a name
        // with no rate.
        assertFalse(adLog.putNumber("sampled_out", 1));
        assertTrue(adLog.putNumber("not_listed", 1));
        // Exempt names pass whatever the rate; an unlisted rate of 0 drops.
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(new JSONObject()
                .put(SettingsService.KEY_URL, base + "/applog/").put("show", 0.0).put("sampled_out", 0.0));
        // "show" is at rate 0 yet passes, as an exempt name.
        assertTrue(adLog.putNumber("show", 1));
        // This event must reach neither the server nor the listeners, which the checks at the end
        // confirm.
        adLog.sendPayload("sampled_out", null, "umeng", "feed_ad", "sampled_out", null, new JSONObject(), null);
        // ad_request_result is always sent even when its rate is 0.
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(new JSONObject()
                .put(SettingsService.KEY_URL, base + "/applog/").put("ad_request_result", 0.0));
        adLog.sendPayload("ad_request_result", null, "umeng", "feed_ad", "ad_request_result", null, new JSONObject(), null);
        CollectionServer.Upload upload = server.await("/applog/", 5000);
        assertEquals("ad_request_result", upload.json.getJSONArray("event_v3").getJSONObject(0).getString("event"));
        // A single event in the upload shows the sampled-out event never went with it.
        assertEquals(1, upload.json.getJSONArray("event_v3").length());
        for (String[] p : posted) {
            assertFalse(p[0].equals("sampled_out"));
        }
    }

    @Test
    public void stateSurvivesARestoreAndStoredEventsAreSentAsTheyWere() throws Exception {
        Bridge adLog = ServiceLocator.get("ad_log");
        SparseArray<Object> get = new SparseArray<>();
        get.put(0, -2);
        // Applying the service as a Function to a SparseArray with -2 under key 0 returns its
        // state, where key 3 holds the stats index counter; that counter is saved so the finally
        // block can put it back.
        SparseArray state = (SparseArray) ((java.util.function.Function) adLog).apply(get);
        AtomicLong statsIndex = (AtomicLong) state.get(3);
        SparseArray<Object> restored = new SparseArray<>();
        restored.put(1, "session-x");
        restored.put(3, new AtomicLong(100));
        SparseArray<Object> restore = new SparseArray<>();
        restore.put(0, -3);
        // A -3 command restores state from the SparseArray under key 1, here session "session-x"
        // under 1 and a counter at 100 under 3.
        restore.put(1, restored);
        try {
            ((java.util.function.Function) adLog).apply(restore);
            assertEquals("session-x_", adLog.getIdentity().substring(0, 10));
            // The restored counter at 100 is incremented by the next StatsEvent, which gets index
            // 101.
            assertEquals(101, new StatsEvent("x", (com.lorradex.config.ConfigSource) null).statsIndex);
        } finally {
            // Putting the original counter back keeps the restored value out of later tests.
            EventDispatcher.sStatsEventIndex = statsIndex;
        }
        JSONObject stored = new JSONObject().put("event", "click").put("params", new JSONObject().put("tag", "t"));
        // sendJson with byte 0 sends an already-built event, unchanged, to the app log.
        adLog.sendJson(stored, (byte) 0);
        CollectionServer.Upload upload = server.await("/applog/", 5000);
        assertEquals("click", upload.json.getJSONArray("event_v3").getJSONObject(0).getString("event"));
    }

    // The SDK's own reports reach the stats collector.
    @Test
    public void errorReporterReportsEventsAndExceptions() throws Exception {
        // Each of these calls yields one stats record, found by type: perf_cycle, exception and
        // load_icon_error.
        ErrorReporter.getInstance().reportEvent("perf_cycle", new JSONObject().put("fps", 58));
        ErrorReporter.getInstance().reportException("render", new JSONObject().put("id", 3), new IllegalStateException("boom"));
        new com.lorradex.analytics.IconLoadCallback("app-key", "slot-1", "feed", base + "/icon.png", 1)
                .onError(-1, "timeout", null);
        JSONObject perf = stat("perf_cycle");
        JSONObject exception = stat("exception");
        assertEquals(58, new JSONObject(perf.getString("event_extra")).getInt("fps"));
        JSONObject exceptionExtra = new JSONObject(exception.getString("event_extra"));
        assertEquals("render", exceptionExtra.getString("scene"));
        assertTrue(exceptionExtra.getString("exception").contains("boom"));
        JSONObject icon = new JSONObject(stat("load_icon_error").getString("event_extra"));
        // The error is reported with error_code 201, not the -1 passed to onError.
        assertEquals(201, icon.getInt("error_code"));
        assertEquals("slot-1", icon.getString("slot_id"));
    }

    // A stats report and an exception report reach the stats collector, gzipped and encrypted.
    @Test
    public void statsReporterPostsEncryptedGzippedStats() throws Exception {
        com.lorradex.hm.StatsReporter.report("sdk_init", new JSONObject().put("cost", 7), false);
        // reportException puts the scene, the object and the exception text into event_extra.
        com.lorradex.hm.StatsReporter.reportException("load", new JSONObject().put("id", 9), new IllegalStateException("bad"));
        JSONObject init = stat("sdk_init");
        JSONObject exception = stat("exception");
        assertEquals("5001", init.getString("appid"));
        assertEquals(7, new JSONObject(init.getString("event_extra")).getInt("cost"));
        JSONObject extra = new JSONObject(exception.getString("event_extra"));
        assertEquals("load", extra.getString("scene"));
        assertEquals(9, extra.getJSONObject("object").getInt("id"));
        assertTrue(extra.getString("exception").contains("bad"));
        // The body the server decoded was sent under cypher 4: encrypted gzip.
        for (CollectionServer.Upload upload : server.uploads) {
            // Only uploads whose decoded text mentions sdk_init are checked.
            if (upload.text != null && upload.text.contains("sdk_init")) {
                assertEquals("4", upload.headers.get("x-pglcypher"));
                assertEquals("application/octet-stream", upload.headers.get("Content-Type"));
                // Decrypting the raw body with encrypt_service must give gzip data, which starts
                // with the bytes 0x1f and 0x8b.
                byte[] gzipped = ((com.lorradex.bridge4.CipherCodec) ServiceLocator.get("encrypt_service")).decrypt(upload.raw);
                assertEquals(0x1f8b, (gzipped[0] & 0xff) << 8 | gzipped[1] & 0xff);
            }
        }
        // Under cypher 3 the body is the gzipped JSON encoded by the embedded app-log engine.
        ((SettingsService) ServiceLocator.get("csj_settings")).storeSettings(new JSONObject());
        com.lorradex.hm.StatsReporter.report("sdk_v3", null, false);
        assertNotNull(stat("sdk_v3"));
    }

    @Test
    public void slidingWindowCountsOnlyTheLastSeconds() {
        // The window is 3 seconds: increments at 0, 0 and 1 s all count at 1 s; at 3 s only the
        // one from 1 s remains, and at 8 s none.
        SlidingWindowCounter counter = new SlidingWindowCounter(3);
        counter.increment();
        counter.increment();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        counter.increment();
        assertEquals(3, counter.count());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(1, counter.count());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(0, counter.count());
    }
}
