/*
 * Declares a reporting sink for event logging and tracking, formatting, per-Profile duration
 * reports, coded log lines and JSON export.
 */
package com.lorradex.player;

import org.json.JSONObject;

public interface Reporter {
    void logEvent(String eventType);
    String format(String event);
    void report(long duration, Profile profile);
    void track(String event);
    void log(int level, int code, String msg);
    JSONObject toJson();
}
