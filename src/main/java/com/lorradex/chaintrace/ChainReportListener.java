package com.lorradex.chaintrace;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the chain reports through the event pipeline, the "ad_log" service, as stats events: each
 * flushed snapshot, and single entries whose health fell below the threshold.
 */
public class ChainReportListener implements FlushScheduler.FlushListener {
    public static final String EVENT_SNAPSHOT = "ats_chain_snapshot";
    public static final String EVENT_ENTRY = "ats_chain_entry";

    @Override
    public void onFlush(JSONObject payload) {
        send(EVENT_SNAPSHOT, payload);
    }

    // Without the pipeline the report is dropped. The event gets a copy, since the stats event
    // adds its own fields to what the handler returns.
    public void send(String name, final JSONObject payload) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog == null || payload == null) {
            return;
        }
        final String body = payload.toString();
        adLog.sendBytes(name, (byte) 1, new JsonHandler() {
            @Override
            public JSONObject handle(JSONObject json) throws JSONException {
                return new JSONObject(body);
            }
        });
    }
}
