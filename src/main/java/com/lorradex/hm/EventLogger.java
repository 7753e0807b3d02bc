package com.lorradex.hm;

import com.lorradex.ad.AdInfo;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

/**
 * Logs an ad event through the ad_log service as an app-log event under the ad's tag, with the
 * extras as its ad_extra_data.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void report(AdInfo adInfo, String event, JSONObject extras) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog == null || adInfo == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("value", adInfo.getValue());
            payload.put("ext_value", adInfo.getExtValue());
            payload.putOpt("log_extra", adInfo.getLogExtra());
            payload.put("is_ad_event", "1");
        } catch (Exception ignored) {
        }
        adLog.sendPayload(event, null, "umeng", AdIdentity.getKey(adInfo), event, null, payload,
                extras == null ? null : new ExtraDataSetter(extras));
    }
}
