package com.lorradex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bykv.vk.component.ttvideo.TTVideoEngine;
import com.lorradex.callback2.SdkContext;
import com.lorradex.player.Fakes;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The video engine's global settings, log switches and new engines.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEngineConfiguratorTest {

    // Plays a source that does not exist and returns the error event the uploader gets for it.
    private static JSONObject playMissing(TTVideoEngine engine, String url, LinkedBlockingQueue<JSONObject> uploaded)
            throws Exception {
        engine.setSource(Fakes.video(url, 1));
        engine.setPlayWhenReady(true, 0, false);
        JSONObject event;
        do {
            event = uploaded.poll(5, TimeUnit.SECONDS);
            assertNotNull(event);
        } while (!url.equals(event.optString("url")));
        return event;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTVideoEngine")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void configuresTheEngineOnceAndCreatesEngines() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SdkContext.init(ctx);
        LinkedBlockingQueue<JSONObject> uploaded = new LinkedBlockingQueue<>();
        VideoEngineConfigurator.initEngine(ctx, "host-app", 5001, new String[] {ctx.getCacheDir().getPath()},
                new long[] {64L << 20}, uploaded::add);
        // Later calls change nothing, even with other values.
        VideoEngineConfigurator.initEngine(ctx, "other", 1, null, null, null);

        // Disabling turns off the engine log only: the data loader still logs its start.
        VideoEngineConfigurator.setLogEnabled(true);
        VideoEngineConfigurator.setLogEnabled(false);
        // The data loader starts once per process; another test may have started it already.
        VideoEngineConfigurator.sDataLoaderStarted.set(false);
        TTVideoEngine engine = VideoEngineConfigurator.createEngine(ctx);
        assertTrue(logged("data loader started"));

        // A missing source is tried twice more, 100 ms apart, before the uploader set at init gets
        // its error, tagged with the app name and id.
        long start = System.nanoTime();
        JSONObject event = playMissing(engine, "file:///nowhere/clip.mp4", uploaded);
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
        assertEquals("play_error", event.getString("event"));
        assertEquals("host-app", event.getString("app_name"));
        assertEquals(5001, event.getInt("app_id"));
        assertFalse(logged("cannot open file:///nowhere/clip.mp4"));

        // Each call makes a new engine; with the log on, it logs.
        VideoEngineConfigurator.setLogEnabled(true);
        TTVideoEngine other = VideoEngineConfigurator.createEngine(ctx);
        assertNotSame(engine, other);
        playMissing(other, "file:///nowhere/other.mp4", uploaded);
        assertTrue(logged("cannot open file:///nowhere/other.mp4"));
    }
}
