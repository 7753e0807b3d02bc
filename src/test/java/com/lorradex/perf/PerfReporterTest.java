package com.lorradex.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.session.AdSession;
import com.lorradex.session.AdSessionCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Perf events reported with the page state and the snapshot of live ad sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfReporterTest {

    @Test
    public void reportWithAdCarriesTheSessionSnapshot() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        PerfReports reports = new PerfReports().start();
        Robolectric.buildActivity(Activity.class).setup();
        MonitorRegistry registry = MonitorRegistry.getInstance();
        // Sessions are kept while a monitor is on; a snapshot lists at most 2 of them.
        registry.applyConfig(new JSONObject().put("session_timeout", 60_000).put("max_active_sessions", 2)
                .put("mem", new JSONObject().put("enable", true).put("rate", 2500)));
        try {
            AdSessionCache cache = AdSessionCache.getInstance();
            // Sessions other tests' ads left in the process-wide cache are dropped first.
            synchronized (cache) {
                cache.sessionsByKey.clear();
            }
            AdInfo a = ad("s-a", "v-a");
            AdInfo b = ad("s-b", "v-b");
            AdInfo c = ad("s-c", null);
            // Added one by one: each add runs on a pool thread.
            for (AdInfo ad : new AdInfo[]{a, b, c}) {
                cache.addSession(ad);
                while (session(ad.getAdSessionId()) == null) {
                    Thread.sleep(5);
                }
            }
            cache.addSession(ad("", "v-x"));
            cache.refreshSession("s-a");
            while (session("s-a").lastImpressionTime == 0) {
                Thread.sleep(10);
            }
            long refreshed = session("s-a").lastImpressionTime;

            // The peak of the jank windows is 2 s after s-a's last refresh: s-a has left the view
            // window, s-b and s-c are still in it.
            JSONObject data = new JSONObject().put("jank", new JSONArray()
                    .put(new JSONObject().put("ts", refreshed + 1000).put("delta_frame_ms", 3))
                    .put(new JSONObject().put("ts", refreshed + 2000).put("delta_frame_ms", 40))
                    .put(new JSONObject().put("ts", refreshed + 3000).put("delta_frame_ms", -5)));
            PerfReporter.reportWithAd("mem_observe", b, "SHOW", data);

            JSONObject sent = reports.await("mem_observe");
            assertEquals("SHOW", sent.getString("stage"));
            assertEquals(2500, sent.getInt("sample_rate"));
            assertEquals("s-b", sent.getString("ad_session"));
            assertEquals("android.app.Activity", sent.getString("page"));
            assertEquals(1, sent.getInt("fg"));
            assertEquals(2, sent.getInt("active_ad_session_count"));
            JSONArray sessions = sent.getJSONArray("active_ad_sessions");
            assertEquals(2, sessions.length());
            assertEquals("s-b", sessions.getJSONObject(0).getString("ad_session"));
            assertEquals("s-c", sessions.getJSONObject(1).getString("ad_session"));

            // Events without an ad carry the live sessions' video ids and their own time.
            JSONObject cycle = new JSONObject().put("ts", 1L);
            PerfReporter.reportEvent("jank_cycle_observe", cycle);
            JSONObject sentCycle = reports.await("jank_cycle_observe");
            assertTrue(sentCycle.getLong("ts") > 1L);
            assertEquals(new JSONArray().put("v-a").put("v-b").toString(), sentCycle.getJSONArray("ads_vids").toString());
            assertEquals(0, sentCycle.getInt("sample_rate"));

            // Once every monitor is off, sessions are no longer taken in.
            registry.applyConfig(null);
            cache.addSession(ad("s-d", null));
            assertNull(session("s-d"));
        } finally {
            registry.applyConfig(null);
            reports.stop();
        }
    }

    // The cache's map is read under its lock, as its own methods do.
    private static AdSession session(String key) {
        AdSessionCache cache = AdSessionCache.getInstance();
        synchronized (cache) {
            return cache.sessionsByKey.get(key);
        }
    }

    private static AdInfo ad(String session, String videoId) throws Exception {
        return new AdInfo(new JSONObject().put("ad_session", session).put("ad_id", "id-" + session)
                .put("video_id", videoId == null ? "" : videoId));
    }
}
