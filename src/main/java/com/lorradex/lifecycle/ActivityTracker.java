/*
 * Records which activity is in front and for how long, using static state shared by every tracker
 * instance. Each resume opens an ActivityRecord, reported at once with duration -1 and the
 * previous activity's name. The matching pause reports a copy carrying the elapsed time and
 * remembers the name for the next record. Hash codes in activeActivityIds tell a first resume
 * after creation from later ones. When startedCount falls to zero, the name, session and pause
 * fields are cleared.
 */
package com.lorradex.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.config2.Token;
import com.lorradex.report.Reporter;
import com.lorradex.hls.Logger;
import com.lorradex.record.ActivityRecord;

import java.util.HashSet;

@ClassMeta({0, 1, 1085, 19})
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    // Hash codes of activities created but not yet resumed; the first resume or a destroy removes
    // them.
    public static final HashSet<Integer> activeActivityIds;

    static {
        activeActivityIds = new HashSet<>(8);
    }

    public static String lastActivityName;
    public static ActivityRecord currentRecord;
    public final Token config;
    public static int startedCount = 0;

    // -1 while no top-level activity is resumed.
    public static int resumedDecorHash = -1;
    public static long lastPausedAt = 0;

    public static String sessionKey;
    public static long sessionStart;


    public ActivityTracker(Token config) {
        this.config = config;
    }

    // The application a tracker is registered with; one tracker per application.
    public static Application registeredWith;

    // Registers a tracker with the context's application, once.
    public static synchronized void register(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        // Skips contexts without an Application and the application already registered; a
        // different application replaces registeredWith.
        if (!(app instanceof Application) || app == registeredWith) return;
        ((Application) app).registerActivityLifecycleCallbacks(new ActivityTracker(null));
        registeredWith = (Application) app;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activeActivityIds.add(activity.hashCode());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long now;
        String name = activity.getClass().getName();
        now = System.currentTimeMillis();
        currentRecord = createRecord(name, "", now, lastActivityName);
        // Set to 0 on the first resume after onActivityCreated, since remove finds and drops the
        // hash; set to 1 on any later resume.
        currentRecord.isNew = !activeActivityIds.remove(activity.hashCode()) ? 1 : 0;
        if (!activity.isChild()) {
            try {
                resumedDecorHash = activity.getWindow().getDecorView().hashCode();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause without an open record changes nothing.
        if (currentRecord != null) {
            lastActivityName = currentRecord.name;
            lastPausedAt = System.currentTimeMillis();
            finishRecord(currentRecord, lastPausedAt);
            currentRecord = null;

            if (!activity.isChild()) resumedDecorHash = -1;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Because && short-circuits, startedCount only drops while a previous name is set.
        if (lastActivityName != null && --startedCount <= 0) {
            lastActivityName = null;
            sessionKey = null;
            sessionStart = 0;
            lastPausedAt = 0;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activeActivityIds.remove(activity.hashCode());
    }

    // A non-empty suffix is joined with a colon, so name a.Main and suffix x give a.Main:x.
    public static ActivityRecord createRecord(String name, String suffix, long now, String previousName) {
        ActivityRecord r = new ActivityRecord();
        if (!TextUtils.isEmpty(suffix)) {
            r.name = name + ":" + suffix;
        } else {
            r.name = name;
        }
        r.timestamp = now;
        r.duration = -1;
        r.previousName = previousName != null ? previousName : "";
        Reporter.report(r);
        return r;
    }

    public static ActivityRecord finishRecord(ActivityRecord r, long now) {
        ActivityRecord a = (ActivityRecord) r.copy();
        a.timestamp = now;
        // A record opened at 1000 and closed at 4500 gets a duration of 3500. A negative gap,
        // possible since wall-clock time can step back, is not stored, and a null throwable is
        // logged instead.
        long duration = a.timestamp - r.timestamp;
        if (duration >= 0) a.duration = duration;
        else {
            Logger.log((Throwable) null);
        }
        Reporter.report(a);
        return a;
    }
}
