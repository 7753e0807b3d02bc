package com.lorradex.config;

import org.json.JSONObject;

/**
 * An event the ad_log sender takes: its name, its report type (0 app log, 1 stats, 3 mediation),
 * its priority and index, and the JSON it is uploaded as.
 */
public interface ReportEvent {

    String getEventName();

    byte getReportType();

    byte getPriority();

    long getEventIndex();

    JSONObject buildJson(String tableName);
}
