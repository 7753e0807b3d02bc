package com.lorradex.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * The host app's current page and whether it is in the foreground, followed through the
 * Application's activity callbacks once {@link #install(Context)} has run.
 */
public final class PageState implements Application.ActivityLifecycleCallbacks {
    private static final PageState INSTANCE = new PageState();

    private static Application registeredWith;
    private static volatile String page = "";
    private static volatile int startedCount = 0;

    private PageState() {
    }

    // Registers once with the Application; later calls with the same one do nothing.
    public static synchronized void install(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (!(app instanceof Application) || app == registeredWith) {
            return;
        }
        ((Application) app).registerActivityLifecycleCallbacks(INSTANCE);
        registeredWith = (Application) app;
    }

    // Class name of the last resumed activity; empty before any.
    public static String getPage() {
        return page;
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        page = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
