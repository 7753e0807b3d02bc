package com.lorradex.report;

import com.lorradex.ad.AdInfo;
import com.lorradex.event.DetailEvent;
import com.lorradex.hm.EventLogger;
import com.lorradex.util.callback.EventEditor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The detail report of an ad's overlay pages: which template and item they show. RenderReporter
 * starts it and sends it after its render report.
 */
public class DetailReporter {
    private static final DetailReporter INSTANCE = new DetailReporter();

    // Each key's report until it is flushed.
    public final Map<String, RenderReporter.Pending> pending = new ConcurrentHashMap<>();

    public static DetailReporter getInstance() {
        return INSTANCE;
    }

    public void start(AdInfo adInfo, String planId, String traceId, int adCategory, String key) {
        pending.put(key, new RenderReporter.Pending(adInfo, planId, traceId, adCategory, key, new DetailEvent()));
    }

    // Does nothing when no report is pending under key.
    public void update(String key, EventEditor editor) {
        RenderReporter.Pending report = key != null ? pending.get(key) : null;
        if (report != null && editor != null) {
            editor.edit(report.event);
        }
    }

    public void flush(String key) {
        RenderReporter.Pending report = key != null ? pending.remove(key) : null;
        if (report == null) {
            return;
        }
        DetailEvent event = (DetailEvent) report.event;
        JSONObject extras = report.toJson();
        try {
            extras.put("type_id", event.typeId);
            extras.putOpt("title", event.title);
        } catch (Exception ignored) {
        }
        EventLogger.report(report.adInfo, "overlay_detail", extras);
    }
}
