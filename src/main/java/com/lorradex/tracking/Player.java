package com.lorradex.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the host's Activity in the foreground: registered with the Application at the start, it
 * keeps the last resumed Activity until that Activity pauses.
 */
public final class Player implements Application.ActivityLifecycleCallbacks {

    public static volatile WeakReference<Activity> current;
    // The Application registered with; another one (a new host process) is registered with anew.
    public static WeakReference<Application> registeredWith;

    public static synchronized void register(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (!(app instanceof Application)) {
            return;
        }
        if (registeredWith != null && registeredWith.get() == app) {
            return;
        }
        ((Application) app).registerActivityLifecycleCallbacks(new Player());
        registeredWith = new WeakReference<Application>((Application) app);
    }

    // Null when no Activity of the host is resumed.
    public static Activity getCurrentActivity() {
        WeakReference<Activity> ref = current;
        return ref != null ? ref.get() : null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
