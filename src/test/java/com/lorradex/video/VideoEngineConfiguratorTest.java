package com.lorradex.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bykv.vk.component.ttvideo.TTVideoEngine;
import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLLog;
import com.bykv.vk.component.ttvideo.utils.TTVideoEngineLog;
import com.lorradex.callback2.SdkContext;
import com.lorradex.player.Fakes;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J47: the video engine's global settings, log switches and new engines.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEngineConfiguratorTest {

    @Test
    public void configuresTheEngineOnceAndCreatesEngines() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SdkContext.init(ctx);
        LinkedBlockingQueue<JSONObject> uploaded = new LinkedBlockingQueue<>();
        String[] dirs = {ctx.getCacheDir().getPath()};
        long[] sizes = {64L << 20};
        VideoEngineConfigurator.initEngine(ctx, "host-app", 5001, dirs, sizes, uploaded::add);
        // Later calls change nothing, even with other values.
        VideoEngineConfigurator.initEngine(ctx, "other", 1, null, null, null);
        assertEquals("host-app", TTVideoEngine.getStringValue(0));
        assertEquals(5001, TTVideoEngine.getIntValue(1, 0));
        assertEquals(10, TTVideoEngine.getIntValue(2, 0));
        assertArrayEquals(dirs, TTVideoEngine.getCacheDirs());
        assertArrayEquals(sizes, TTVideoEngine.getCacheSizes());

        VideoEngineConfigurator.setLogEnabled(true);
        assertTrue(TTVideoEngineLog.isOn(1));
        assertTrue(AVMDLLog.isOn(1));
        // Disabling turns off the engine log only.
        VideoEngineConfigurator.setLogEnabled(false);
        assertFalse(TTVideoEngineLog.isOn(1));
        assertTrue(AVMDLLog.isOn(1));

        TTVideoEngine engine = VideoEngineConfigurator.createEngine(ctx);
        assertTrue(TTVideoEngine.isDataLoaderStarted());
        assertEquals(2, engine.getMaxRetryCount());
        assertEquals(1, engine.getIntOption(160));
        assertTrue(engine.isScreenOnWhilePlaying());
        assertNotSame(engine, VideoEngineConfigurator.createEngine(ctx));

        // The uploader set at init hears the engine's events, tagged with the app id.
        engine.setSource(Fakes.video("file:///nowhere/clip.mp4", 1));
        engine.setPlayWhenReady(true, 0, false);
        JSONObject event;
        do {
            event = uploaded.poll(5, TimeUnit.SECONDS);
        } while (!"file:///nowhere/clip.mp4".equals(event.optString("url")));
        assertEquals("play_error", event.getString("event"));
        assertEquals(5001, event.getInt("app_id"));
    }
}
