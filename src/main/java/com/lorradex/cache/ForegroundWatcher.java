package com.lorradex.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows the app between foreground and background by counting started activities: the first
 * start resumes the material uploads, the last stop pauses them.
 */
public final class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {

    private static Application registeredWith;

    public final MaterialCacheManager manager;
    public int started;

    public ForegroundWatcher(MaterialCacheManager manager) {
        this.manager = manager;
    }

    // Once per Application; a context that leads to none registers nothing.
    public static synchronized void register(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (!(app instanceof Application) || app == registeredWith) {
            return;
        }
        registeredWith = (Application) app;
        registeredWith.registerActivityLifecycleCallbacks(new ForegroundWatcher(MaterialCacheManager.getInstance()));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            manager.resume();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            manager.pause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
