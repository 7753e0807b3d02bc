package com.lorradex.report;

import android.text.TextUtils;

import com.lorradex.bridge4.BridgeService;
import com.lorradex.record.ActivityRecord;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

/**
 * Hands page records and embedded-engine data to the embedded app-log engine (embed_applog).
 */
public final class Reporter {
    public static final String EVENT_PAGE = "page";

    private Reporter() {
    }

    // Each record goes as a "page" event with the record's fields.
    public static void report(ActivityRecord record) {
        if (record == null) {
            return;
        }
        BridgeService appLog = ServiceLocator.get("embed_applog");
        if (appLog != null) {
            appLog.sendEvent(EVENT_PAGE, record.toJson());
        }
    }

    // data[0] names the event; data[1], when present, holds its params as JSON text. Params that
    // do not parse are sent under "data" as text.
    public static void report(String[] data) {
        if (data == null || data.length == 0 || TextUtils.isEmpty(data[0])) {
            return;
        }
        JSONObject params;
        String raw = data.length > 1 ? data[1] : null;
        try {
            params = TextUtils.isEmpty(raw) ? new JSONObject() : new JSONObject(raw);
        } catch (Exception e) {
            params = new JSONObject();
            try {
                params.put("data", raw);
            } catch (Exception ignored) {
            }
        }
        BridgeService appLog = ServiceLocator.get("embed_applog");
        if (appLog != null) {
            appLog.sendEvent(data[0], params);
        }
    }
}
