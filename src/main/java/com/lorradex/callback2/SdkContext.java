/*
 * Holds the SDK's process-wide state: the host context kept by the service registered as
 * "system_context", and lazily created AdManager and AdCache singletons. init attaches the context
 * first and then starts the other subsystems, so any of them that reads getContext during those
 * steps sees the host's context. getManager and getCache build their objects on first use with
 * double-checked locking over volatile fields.
 */
package com.lorradex.callback2;

import android.content.Context;
import android.os.SystemClock;

import com.lorradex.bridge4.AppContext;
import com.lorradex.cache.ForegroundWatcher;
import com.lorradex.cache.MaterialCacheManager;
import com.lorradex.meta.ClassMeta;
import com.lorradex.config.AdCache;
import com.lorradex.lifecycle.ActivityTracker;
import com.lorradex.mw.AdManager;
import com.lorradex.mw.AdManagerImpl;
import com.lorradex.page.PageState;
import com.lorradex.pitaya.PitayaUtils;
import com.lorradex.service.ServiceLocator;
import com.lorradex.settings.SettingsManager;
import com.lorradex.startup.BootClock;
import com.lorradex.tracking.Player;
import com.lorradex.uvh.JankMonitor;
import com.sdk.storage.StorageFacade;

@ClassMeta(ids = {0, 1, 158, 144})
public class SdkContext {
    public static volatile AdManager sManager;
    public static volatile AdCache sCache;

    public static Context getContext() {
        return ((AppContext) ServiceLocator.get("system_context")).getContext();
    }

    // Synchronized on the class, so concurrent init calls run one after the other, and each call
    // runs every step again.
    public static synchronized void init(Context paramContext) {
        ((AppContext) ServiceLocator.get("system_context")).attachContext(paramContext);
        // The boot time is set only while it is still 0, so a second init keeps the first value.
        if (BootClock.startRealtime == 0L) BootClock.startRealtime = SystemClock.elapsedRealtime();
        Player.register(paramContext);
        SettingsManager.getInstance().start();
        MaterialCacheManager.getInstance().scheduleFlush();
        ForegroundWatcher.register(paramContext);
        PageState.install(paramContext);
        // After the kept settings are applied: starts only if the jank config asks for it.
        JankMonitor.getInstance().startObserving();
        ActivityTracker.register(paramContext);
        PitayaUtils.initPitaya();
        // The debug channel's QA setting overrides (debug.EventBridge, 10003) are kept with the settings.
        getCache().inputChannel = StorageFacade.getCacheEditor(paramContext, "lorradex_settings", 0, null)::putString;
    }

    // The SDK's wall clock in milliseconds; 0 until init has handed in the host's context.
    public static long getCurrentTime() {
        return getContext() != null ? System.currentTimeMillis() : 0L;
    }

    public static AdManager getManager() {
        // The volatile field makes the unlocked first read see a fully built manager.
        if (sManager == null) {
            synchronized (SdkContext.class) {
                if (sManager == null) {
                    // The manager takes whatever context AppContext holds at first creation, so a
                    // call made before init passes that value instead of the host's context.
                    sManager = new AdManagerImpl(getContext());
                }
            }
        }
        return sManager;
    }

    public static AdCache getCache() {
        if (sCache == null) {
            // This locks on AdCache.class rather than SdkContext.class, so building the cache
            // never waits on manager creation.
            synchronized (AdCache.class) {
                if (sCache == null) {
                    sCache = new AdCache();
                }
            }
        }
        return sCache;
    }
}
