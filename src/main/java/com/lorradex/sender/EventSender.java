/*
 * Queues ReportEvents from dispatch and drains them in one background run at a time. schedule
 * posts upload to the background executor at most once until that run starts. upload takes a
 * snapshot of the queue, sorts each event into one of four groups by report type, tells the
 * listeners, then sends the groups in order. The queue and the scheduled flag are the state that
 * dispatch and upload share across threads. While enabled is false, events pile up and nothing is
 * scheduled until start(true) or a later dispatch while enabled.
 */
package com.lorradex.sender;

import android.content.Context;

import com.adsdk.strategy.UploadStrategy;
import com.lorradex.adcache.HttpClientFactory;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.applog.UploaderFactory;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.bridge4.ThreadDispatcher;
import com.lorradex.cache5.GzipUtils;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.config.ReportEvent;
import com.lorradex.event.AppLogEvent;
import com.lorradex.event.BaseEvent;
import com.lorradex.event.EventDispatcher;
import com.lorradex.event.EventMonitor;
import com.lorradex.hls.Logger;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.remote.EventListener;
import com.lorradex.service.ServiceLocator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad_log sender of the main process. Each event it takes is shown to the EventMonitor and
 * queued; while uploading is on, the queue is sent on the thread_service background executor:
 * app-log events (report type 0) through the upload strategy's dispatchEvents (those of event
 * type "live" through dispatchLiveEvents), mediation events (3) through dispatchAppLogEvents, and
 * stats events (1) as one stats_list post to the stats URL. Every event sent is posted to the
 * dispatcher's listeners as (name, JSON text).
 */
public class EventSender implements ConfigSource {
    public static final String STATS_PATH = "/api/ad/union/sdk/stats/batch/";
    public static final String EVENT_TYPE_LIVE = "live";

    public final Context context;
    public final AppLogger configManager;
    public final Preferences appState;
    public final ExtendedProfile deviceInfo;
    public final UploadStrategy<AppLogEvent> strategy;
    /**
     * Read by dispatch on any thread. Turning it off does not cancel a run that is already
     * scheduled.
     */
    public volatile boolean enabled = true;
    private final List<ReportEvent> pending = new ArrayList<>();
    /**
     * True from a successful schedule until the background run starts, so a burst of dispatches
     * queues only one run.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean();

    public EventSender(Context context, AppLogger configManager, Preferences appState, ExtendedProfile deviceInfo) {
        this.context = context;
        this.configManager = configManager;
        this.appState = appState;
        this.deviceInfo = deviceInfo;
        // Built once per sender. It gets this sender as the ConfigSource in each dispatch call.
        this.strategy = new UploaderFactory(appState, configManager);
    }

    @Override
    public AppLogger getConfigManager() {
        return configManager;
    }

    @Override
    public ExtendedProfile getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void start(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            schedule();
        }
    }

    @Override
    public void dispatch(ReportEvent event) {
        if (event == null) {
            return;
        }
        if (event instanceof BaseEvent) {
            // The monitor sees each BaseEvent as soon as it is taken, before it is queued and even
            // while uploading is off.
            EventMonitor.getInstance().onEvent(((BaseEvent) event).createdAt, ((BaseEvent) event).toJson());
        }
        synchronized (pending) {
            pending.add(event);
        }
        // Events queued while disabled stay in pending; the next start(true), or the next dispatch
        // while enabled, schedules them.
        if (enabled) {
            schedule();
        }
    }

    private void schedule() {
        // If a run is already queued, it picks up this event too, because it copies the queue only
        // when it starts.
        if (!scheduled.compareAndSet(false, true)) {
            return;
        }
        ThreadDispatcher threads = ServiceLocator.get("thread_service");
        threads.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Cleared before upload, not after, so an event dispatched while this run is
                // sending schedules a new run instead of waiting. Two runs can then overlap, each
                // with its own snapshot.
                scheduled.set(false);
                upload();
            }
        });
    }

    // Sends what is queued, grouped by report type.
    public void upload() {
        List<ReportEvent> events;
        synchronized (pending) {
            // Copying and clearing under the lock hands each event to exactly one run.
            events = new ArrayList<>(pending);
            pending.clear();
        }
        if (events.isEmpty()) {
            return;
        }
        List<AppLogEvent> appLog = new ArrayList<>();
        List<AppLogEvent> live = new ArrayList<>();
        List<AppLogEvent> mediation = new ArrayList<>();
        List<JSONObject> stats = new ArrayList<>();
        for (ReportEvent event : events) {
            JSONObject json = toJson(event);
            if (json == null) {
                // An event with no JSON is dropped here, and it has already left the queue.
                continue;
            }
            switch (event.getReportType()) {
                case 0:
                    // An AppLogEvent is sent as it is; any other type-0 event is wrapped around
                    // its JSON. Its eventType then picks the live group or the normal group.
                    AppLogEvent appLogEvent = event instanceof AppLogEvent ? (AppLogEvent) event : new AppLogEvent(null, json);
                    (EVENT_TYPE_LIVE.equals(appLogEvent.eventType) ? live : appLog).add(appLogEvent);
                    break;
                case 1:
                    stats.add(json);
                    break;
                case 3:
                    // Type-3 events are always wrapped anew, even when they are already
                    // AppLogEvents.
                    mediation.add(new AppLogEvent(null, json));
                    break;
                default:
                    // Any other report type, for example 2, is dropped and skips the listener call
                    // below.
                    continue;
            }
            // Listeners hear each event during sorting, before any group is sent, so they hear it
            // whether or not the upload then succeeds.
            notifyListeners(event.getEventName(), json);
        }
        try {
            // Groups go out in this order. A throw from one ends the run, so the groups after it
            // are not sent, and their events are not put back in the queue.
            if (!appLog.isEmpty()) {
                strategy.dispatchEvents(appLog, this);
            }
            if (!live.isEmpty()) {
                strategy.dispatchLiveEvents(live, this);
            }
            if (!mediation.isEmpty()) {
                strategy.dispatchAppLogEvents(mediation, this);
            }
            if (!stats.isEmpty()) {
                postStats(stats);
            }
        } catch (Throwable th) {
            Logger.logException("ad_log upload error", th);
        }
    }

    private static JSONObject toJson(ReportEvent event) {
        return event instanceof BaseEvent ? ((BaseEvent) event).toJson() : event.buildJson(null);
    }

    private static void notifyListeners(String eventName, JSONObject json) {
        for (EventListener listener : EventDispatcher.getListeners()) {
            try {
                // A failing listener is skipped so that the other listeners and the upload still
                // run.
                listener.post(eventName, json.toString());
            } catch (Throwable ignored) {
            }
        }
    }

    // {"stats_list": [...]} gzipped, then encrypted by encrypt_service when the settings enable
    // cypher 4, else encoded by the embedded app-log engine (cypher 3).
    private void postStats(List<JSONObject> stats) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject json : stats) {
            list.put(json);
        }
        JSONObject body = new JSONObject();
        body.put("stats_list", list);
        byte[] raw = GzipUtils.compress(body.toString().getBytes(StandardCharsets.UTF_8));
        CsjSettings settings = ServiceLocator.get("csj_settings", appState);
        // When there is no csj_settings service, cypher 3 is used.
        int version = settings != null && settings.isCypherV4Enabled() ? 4 : 3;
        byte[] data;
        if (version >= 4) {
            data = CsjSettings.encrypt(raw);
        } else {
            BridgeService embed = ServiceLocator.get("embed_applog");
            // When there is no embed_applog service, data stays null.
            data = embed == null ? null : embed.process(raw, raw.length);
        }
        RequestBuilder request = HttpClientFactory.createPostRequest(AdIdentity.buildUrl(STATS_PATH));
        // The content type and the x-pglcypher header both follow the version chosen above and
        // must match it.
        request.appendBinaryField(version >= 4 ? "application/octet-stream" : "application/octet-stream;tt-data=a", data);
        request.appendField("x-pglcypher", String.valueOf(version));
        if (deviceInfo != null) {
            request.appendField("User-Agent", deviceInfo.getFlagText(false));
        }
        // Runs synchronously on the background thread. The result is only logged, and a failed
        // post is not retried.
        Response response = request.execute();
        Logger.debugWithTag("ad_log", "stats upload: " + (response == null ? "no response" : response.getStatusCode()));
    }
}
