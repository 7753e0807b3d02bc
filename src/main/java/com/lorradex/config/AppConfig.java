package com.lorradex.config;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.callback2.AppConstants;
import com.lorradex.event.EventDispatcher;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app-log settings of the app config ("app_config" of the settings document, read through
 * AppConfigHolder) and the reports the uploaders make about themselves.
 */
public class AppConfig {

    // Uploading is on unless the app config disables the SDK.
    public boolean isEnabled() {
        return !AppConfigHolder.getInstance().isDisabled();
    }

    // The index the last app-log event was given.
    public int getEventIndex() {
        return (int) EventDispatcher.sAppLogEventIndex.get();
    }

    // "privacy" sends hashed device ids in place of the raw ones; "" otherwise.
    public String getMode() {
        return AppConfigHolder.getInstance().getConfig().optString("mode", "");
    }

    // The test environment the uploads name in their X-Tt-Env header; "" for none.
    public String getEnv() {
        return AppConfigHolder.getInstance().getConfig().optString("env", "");
    }

    public String getPluginVersion() {
        return AppConstants.SDK_VERSION;
    }

    // The device id the embedded app-log engine gave this install.
    public String getDeviceId() {
        BridgeService appLog = ServiceLocator.get("embed_applog");
        return appLog == null ? "" : appLog.getDeviceId();
    }

    public String getClientIpv4() {
        ExtendedProfile profile = ServiceLocator.get("device_info_new");
        return profile == null ? "" : profile.getFlagList(false)[0];
    }

    // Sends the report as a stats event named by its "type"; its other fields go into the event's
    // extra data.
    public void report(JSONObject root) {
        sendStats(root == null ? null : root.optString("type"), root);
    }

    // Sends the monitor data as a stats event named by its "type".
    public void reportMonitor(JSONObject data) {
        sendStats(data == null ? null : data.optString("type"), data);
    }

    private static void sendStats(String type, final JSONObject data) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog == null || data == null || type == null || type.isEmpty()) {
            return;
        }
        adLog.sendBytes(type, (byte) 1, new JsonHandler() {
            @Override
            public JSONObject handle(JSONObject json) throws JSONException {
                JSONObject extra = new JSONObject();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!"type".equals(key)) {
                        extra.put(key, data.get(key));
                    }
                }
                return extra;
            }
        });
    }
}
