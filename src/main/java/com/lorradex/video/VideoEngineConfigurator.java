/*
 * Sets up global TTVideoEngine settings and creates configured engine instances. initEngine
 * applies cache lists, app identity, numeric settings and an event uploader, guarded by a volatile
 * flag. createEngine starts the data loader on its first call, then builds an engine with fixed
 * options, two retries and the screen kept on during playback. setLogEnabled switches the engine
 * logs.
 */
package com.lorradex.video;

import android.content.Context;

import com.lorradex.meta.ClassMeta;
import com.bykv.vk.component.ttvideo.TTVideoEngine;
import com.bykv.vk.component.ttvideo.log.VideoEventEngineUploader;
import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLLog;
import com.bykv.vk.component.ttvideo.utils.TTVideoEngineLog;

import java.util.concurrent.atomic.AtomicBoolean;

@ClassMeta(values = {0, 1, 699, 19})
public class VideoEngineConfigurator {
    public static volatile boolean sEngineInitialized = false;
    public static final AtomicBoolean sDataLoaderStarted = new AtomicBoolean(false);

    public static void initEngine(Context context,
                                  String appName,
                                  int appId,
                                  String[] apiAddress,
                                  long[] cacheSize,
                                  VideoEventEngineUploader uploader) {
        if (!sEngineInitialized) {
            try {
                TTVideoEngine.setCacheInfoLists(apiAddress, cacheSize);

                TTVideoEngine.setStringValue(0, appName);

                TTVideoEngine.setIntValue(1, appId);

                TTVideoEngine.setIntValue(11, 5);

                TTVideoEngine.setIntValue(2, 10);

                TTVideoEngine.setIntValue(3, 10);

                TTVideoEngine.setIntValue(4, 3);

                TTVideoEngine.setVideoEventUploader(uploader);
            } catch (Exception e) {
            }
            // The flag is set even when a setting throws, so a failed setup is not retried on
            // later calls.
            sEngineInitialized = true;
        }
    }

    public static void setLogEnabled(boolean enabled) {
        if (enabled) {
            TTVideoEngineLog.turnOn(1, 1);
            AVMDLLog.turnOn(1, 1);
        } else {
            // Only the engine log is changed here; the media loader log keeps its previous state.
            TTVideoEngineLog.turnOn(1, 0);
        }
    }

    public static TTVideoEngine createEngine(Context context) {
        // getAndSet lets only the first caller start the data loader, even when calls are
        // concurrent.
        if (!sDataLoaderStarted.getAndSet(true)) {
            TTVideoEngine.startDataLoader(context);
        }

        TTVideoEngine engine = new TTVideoEngine(context, 0);

        engine.setIntOption(160, 1);
        engine.setIntOption(11, 10);
        engine.setIntOption(12, 10);
        engine.setMaxRetryCount(2);
        engine.setScreenOnWhilePlaying(true);
        return engine;
    }
}
