package com.lorradex.uvh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.lorradex.ad.AdInfo;
import com.lorradex.callback2.SdkContext;
import com.lorradex.fho.TaskRunner;
import com.lorradex.perf.PerfReports;
import com.lorradex.sampling.MonitorRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jank sessions and observation cycles computed from the main thread's frames and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class JankMonitorTest {
    private static final int WINDOW = 400;

    @Test
    public void sessionsAndCyclesFromRealFrames() throws Exception {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        MonitorRegistry.getInstance().applyConfig(new JSONObject().put("jank", new JSONObject()
                .put("enable", true).put("rate", 10000).put("interval", 300)
                .put("window_interval", WINDOW).put("window_count", 2).put("destroy_delay", 100)
                .put("jank_interval", 100)));
        // The start begins the periodic observing the jank config asks for.
        SdkContext.init(RuntimeEnvironment.getApplication());
        JankMonitor monitor = JankMonitor.getInstance();
        PerfReports reports = new PerfReports().start();
        try {
            observe(monitor, reports);
        } finally {
            // Observing stops once the config is off.
            MonitorRegistry.getInstance().applyConfig(null);
            monitor.stopObserving();
            reports.stop();
        }
    }

    private void observe(JankMonitor monitor, PerfReports reports) throws Exception {
        AdInfo ad = new AdInfo(new JSONObject().put("req_id", "r-1").put("ad_id", "ad-1").put("ad_session", "s-1"));

        // Frames flow once the observing started at init has reached the main thread.
        awaitRunner();
        drive(WINDOW + 100, -1);
        monitor.startSession(ad);
        monitor.endSession(ad.getKey());
        awaitRunner();
        // One long frame inside the first SHOW window.
        drive(2 * WINDOW + 150, WINDOW / 2);
        awaitRunner();
        monitor.scheduleEnd(ad.getKey());
        awaitRunner();
        drive(WINDOW + 100, -1);

        JSONObject report = reports.await("jank_observe");
        JSONArray windows = report.getJSONArray("jank");
        List<String> stages = new ArrayList<>();
        for (int i = 0; i < windows.length(); i++) {
            stages.add(windows.getJSONObject(i).getString("stage"));
        }
        assertEquals(Arrays.asList("PRE_SHOW", "SHOW_W1", "SHOW_W2", "DESTROY"), stages);
        JSONObject pre = windows.getJSONObject(0);
        JSONObject w1 = windows.getJSONObject(1);
        JSONObject w2 = windows.getJSONObject(2);
        assertEquals(0, pre.getInt("jank_count"));
        assertTrue(pre.getInt("frame_count") > 0);
        assertTrue(w1.getInt("jank_count") >= 1);
        assertTrue(w1.getInt("max_frame_ms") >= 200);
        // The first janky window becomes the baseline; later windows give their p95 against it.
        assertEquals(false, w1.getBoolean("downgrade"));
        assertEquals(w2.getInt("p95_frame_ms") - w1.getInt("p95_frame_ms"), w2.getInt("delta_frame_ms"));
        assertEquals(10000, report.getInt("sample_rate"));
        assertEquals("s-1", report.getString("ad_session"));

        // The cycle that saw the long frame was reported, and its jank rate kept.
        JSONObject cycle = reports.await("jank_cycle_observe");
        assertTrue(cycle.getInt("jank_count") >= 1);
        assertTrue(monitor.getRefreshRate() > 0);
    }

    @Test
    public void endingASessionAgainAfterItsShowWindowsDoesNotRepeatThem() throws Exception {
        ShadowChoreographer.setPaused(true);
        MonitorRegistry.getInstance().applyConfig(new JSONObject().put("jank", new JSONObject()
                .put("enable", true).put("rate", 10000).put("window_interval", WINDOW)
                .put("window_count", 2).put("destroy_delay", 100).put("jank_interval", 100)));
        SdkContext.init(RuntimeEnvironment.getApplication());
        JankMonitor monitor = JankMonitor.getInstance();
        PerfReports reports = new PerfReports().start();
        try {
            AdInfo ad = new AdInfo(new JSONObject().put("req_id", "r-2").put("ad_id", "ad-2").put("ad_session", "s-2"));
            monitor.startSession(ad);
            monitor.endSession(ad.getKey());
            awaitRunner();
            drive(2 * WINDOW + 150, -1);
            // A second end once both SHOW windows are in adds no further windows to the report.
            monitor.endSession(ad.getKey());
            awaitRunner();
            drive(2 * WINDOW + 150, -1);
            monitor.scheduleEnd(ad.getKey());
            awaitRunner();
            drive(WINDOW + 100, -1);
            JSONArray windows = reports.await("jank_observe").getJSONArray("jank");
            List<String> stages = new ArrayList<>();
            for (int i = 0; i < windows.length(); i++) {
                stages.add(windows.getJSONObject(i).getString("stage"));
            }
            assertEquals(Arrays.asList("PRE_SHOW", "SHOW_W1", "SHOW_W2", "DESTROY"), stages);
        } finally {
            MonitorRegistry.getInstance().applyConfig(null);
            monitor.stopObserving();
            reports.stop();
            // Let the frame listener stop on this test's main looper, so a later test restarts it.
            awaitRunner();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void baselineDeltaIsMeasuredInMilliseconds() {
        List<FrameSample> frames = new ArrayList<>();
        for (int i = 1; i <= 19; i++) {
            frames.add(new FrameSample(i, 16, 0));
        }
        frames.add(new FrameSample(20, 250, 14));
        // A 20-frame window: p95 is the 19th of the sorted durations, 16 ms; the max is 250.
        JankStats stats = JankStatsCalculator.compute(frames, 100, 40, 50, 3, true, true, 20);
        assertEquals(16, stats.getP95Ms());
        assertEquals(50, stats.getJankPermille());
        assertEquals(-24, stats.toEvent("SHOW_W2", true).optInt("delta_frame_ms"));
        assertEquals(0, stats.toEvent("SHOW_W2", true).optInt("delta_jank_permille"));
        assertEquals(11, stats.toEvent("SHOW_W2", true).optInt("delta_jank_level"));
        // Without a janky baseline no deltas are given.
        assertEquals(0, JankStatsCalculator.compute(frames, 100, 40, 50, 3, true, false, 20)
                .toEvent("SHOW_W1", false).optInt("delta_frame_ms"));
    }

    // Runs the main looper for ms of real time, one 16 ms frame each step; at jankAt ms one frame
    // takes 200 ms.
    private static void drive(long ms, long jankAt) throws InterruptedException {
        long start = System.currentTimeMillis();
        boolean janked = false;
        while (System.currentTimeMillis() - start < ms) {
            if (!janked && jankAt >= 0 && System.currentTimeMillis() - start >= jankAt) {
                janked = true;
                SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 200);
            }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    // Waits for the tasks already due on the monitor's worker.
    private static void awaitRunner() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskRunner.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
