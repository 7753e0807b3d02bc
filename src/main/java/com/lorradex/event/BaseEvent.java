package com.lorradex.event;

import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ReportEvent;
import com.lorradex.service.ServiceLocator;
import com.lorradex.tk.NetworkUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The common part of the ad_log events. An event rebuilt from stored JSON keeps that JSON as
 * defaultJson and is uploaded as it was; a new one builds its JSON once the app it reports for
 * is bound (bindConfig).
 */
public abstract class BaseEvent implements ReportEvent {
    public final String tableType;
    public final JSONObject defaultJson;
    public final long createdAt = System.currentTimeMillis();
    public Preferences appConfig;
    public AppLogger appLogger;
    // The attached file's content, sent under "file"; null for none.
    public String file;
    private volatile JSONObject built;

    protected BaseEvent(String tableType, JSONObject json) {
        this.tableType = tableType;
        this.defaultJson = json;
    }

    public void bindConfig(Preferences appConfig, AppLogger appLogger) {
        this.appConfig = appConfig;
        this.appLogger = appLogger;
    }

    public void setFile(String content) {
        this.file = content;
    }

    // The event's JSON, built on the first call and kept, so every reader sees the same one.
    public JSONObject toJson() {
        JSONObject json = built;
        if (json == null) {
            json = buildJson(tableType);
            built = json;
        }
        return json;
    }

    // The network type code of the device_info_new profile (4 is Wi-Fi).
    protected int getConnType() {
        return NetworkUtils.getConnType(SdkContext.getContext());
    }

    // A new object with first's fields, then second's (second wins on a shared key); either may
    // be null.
    protected static JSONObject mergeJson(JSONObject first, JSONObject second) {
        JSONObject out = new JSONObject();
        copyInto(first, out);
        copyInto(second, out);
        return out;
    }

    private static void copyInto(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.opt(key));
            } catch (Exception ignored) {
            }
        }
    }

    // The access name of a network type code: "wifi", "2g" to "5g", "mobile", or "" for none.
    public static String toAccessString(int networkType) {
        switch (networkType) {
            case 1:
                return "mobile";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "wifi";
            case 5:
                return "4g";
            case 6:
                return "5g";
            default:
                return "";
        }
    }

    // The access name of the device's network now (read at most once a minute).
    public static String getAccess() {
        ExtendedProfile profile = ServiceLocator.get("device_info_new");
        return profile == null ? "" : toAccessString(profile.getTimestampCode(60000L));
    }
}
