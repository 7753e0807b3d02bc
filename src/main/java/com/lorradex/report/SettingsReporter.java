package com.lorradex.report;

import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Reports how a settings request ended as a stats event ("settings_request") through the ad_log
 * service: the step it reached, its code, how long it took, whether it was the first attempt, the
 * size of the body it got (-1 for none) and the failure message, with the request's extra fields.
 */
public class SettingsReporter {

    public static void report(int step, int code, long duration, boolean reportable, boolean firstAttempt,
                              JSONObject extra, long bodySize, String message) {
        if (!reportable) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("type", "settings_request");
            event.put("step", step);
            event.put("code", code);
            event.put("duration", duration);
            event.put("first", firstAttempt ? 1 : 0);
            event.put("body_size", bodySize);
            event.putOpt("message", message);
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    event.put(key, extra.opt(key));
                }
            }
        } catch (Exception ignored) {
        }
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog != null) {
            // Channel 1 is the stats channel.
            adLog.sendJson(event, (byte) 1);
        }
    }
}
