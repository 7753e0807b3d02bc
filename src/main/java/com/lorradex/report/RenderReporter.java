package com.lorradex.report;

import com.lorradex.ad.AdInfo;
import com.lorradex.event.RenderEvent;
import com.lorradex.event.ReportEvent;
import com.lorradex.hm.EventLogger;
import com.lorradex.util.callback.EventEditor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The render report of an ad's overlay pages: started with the ad's ids and page category, filled
 * in by editors while the pages are set up, and sent as an ad event when flushed, with the ad's
 * detail report.
 */
public class RenderReporter {
    private static final RenderReporter INSTANCE = new RenderReporter();

    // Each key's report until it is flushed.
    public final Map<String, Pending> pending = new ConcurrentHashMap<>();

    public static RenderReporter getInstance() {
        return INSTANCE;
    }

    // Starts the render and detail reports under key; reports still pending under it are
    // replaced. adCategory tells the kind of page: 1 easy play, 2 effects, 3 overlay.
    public static void start(AdInfo adInfo, String planId, String traceId, int adCategory, String key) {
        if (key == null) {
            return;
        }
        INSTANCE.pending.put(key, new Pending(adInfo, planId, traceId, adCategory, key, new RenderEvent()));
        DetailReporter.getInstance().start(adInfo, planId, traceId, adCategory, key);
    }

    // Does nothing when no report is pending under key.
    public void update(String key, EventEditor editor) {
        Pending report = key != null ? pending.get(key) : null;
        if (report != null && editor != null) {
            editor.edit(report.event);
        }
    }

    // Sends the key's render report, then its detail report; each is sent once.
    public static void flush(String key) {
        Pending report = key != null ? INSTANCE.pending.remove(key) : null;
        if (report != null) {
            RenderEvent event = (RenderEvent) report.event;
            JSONObject extras = report.toJson();
            try {
                extras.put("type_id", event.typeId);
                extras.putOpt("title", event.title);
                extras.put("container_type", event.containerType);
            } catch (Exception ignored) {
            }
            EventLogger.report(report.adInfo, "overlay_render", extras);
        }
        DetailReporter.getInstance().flush(key);
    }

    /**
     * A report waiting to be sent: the event its editors fill and what it was started with.
     */
    public static class Pending {
        public final AdInfo adInfo;
        public final String planId;
        public final String traceId;
        public final int adCategory;
        public final String category;
        public final ReportEvent event;

        public Pending(AdInfo adInfo, String planId, String traceId, int adCategory, String category, ReportEvent event) {
            this.adInfo = adInfo;
            this.planId = planId;
            this.traceId = traceId;
            this.adCategory = adCategory;
            this.category = category;
            this.event = event;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.putOpt("plan_id", planId);
                json.putOpt("trace_id", traceId);
                json.put("ad_category", adCategory);
                json.putOpt("category", category);
            } catch (Exception ignored) {
            }
            return json;
        }
    }
}
