/*
 * Builds one upload from a batch of app-log events, posts it to the live log URL of the host
 * settings, and returns the outcome as a NetworkResponse. The header combines the logger config's
 * device id, the Preferences key, package and SDK version, and the device fields from
 * HandleBridge. The events become a JSON array, and the payload is gzipped by gzipJson and then
 * passed through the embed_applog service before it is posted. A throw at any step becomes a 511
 * result instead of escaping.
 */
package com.lorradex.applog;

import android.text.TextUtils;

import com.adsdk.strategy.StrategyResult;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.config.AppConfig;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.event.AppLogEvent;
import com.lorradex.net.NetworkResponse;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.hls.EventUtils;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads live events to the live log URL of the settings: {"header", "event_v3", "magic_tag"}
 * gzipped and encoded by the embedded app-log engine, as application/octet-stream;tt-data=a.
 */
class Handle extends HostConnector {

    /**
     * Hands all five collaborators to HostConnector; buildResult reads appLogger, config and
     * hostSettings through the inherited fields.
     */
    Handle(Preferences cfg, AppLogger appLogger, CsjSettings hostSettings, ExtendedProfile userAgentProvider,
            ConfigSource connectSettings) {
        super(cfg, appLogger, hostSettings, userAgentProvider, connectSettings);
    }

    // Null for no events or a disabled config; 510 without an answer, 511 when the body cannot be
    // built or the post throws.
    @Override
    public StrategyResult buildResult(List<AppLogEvent> events) {
        // A missing logger counts as a missing config, so the check below returns null and nothing
        // is sent.
        AppConfig appConfig = appLogger == null ? null : appLogger.getConfig();
        // A list holding only null events passes this check and is sent with an empty event_v3
        // array.
        if (events == null || events.isEmpty() || appConfig == null || !appConfig.isEnabled()) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject();
            JSONObject header = new JSONObject();
            header.put("device_id", appConfig.getDeviceId());
            // The header draws on two sources: device_id comes from the logger config, while aid,
            // package and sdk_version come from the Preferences.
            header.put("aid", config.getKey());
            header.put("package", config.getPackageName());
            header.put("sdk_version", config.getSdkVersion());
            header.put("device_model", HandleBridge.getDeviceModel());
            header.put("os_version", HandleBridge.getOsVersion());
            payload.put("header", header);
            JSONArray list = new JSONArray();
            // Null entries are skipped, and the remaining events keep their order.
            for (AppLogEvent event : events) {
                if (event != null) {
                    list.put(event.toJson());
                }
            }
            payload.put("event_v3", list);
            payload.put("magic_tag", "ss_app_log");
            // A null from gzipJson and a missing embed_applog service both lead to the 511 "encode
            // failed" result, with no network call.
            byte[] raw = gzipJson(payload);
            BridgeService embed = (BridgeService) ServiceLocator.get("embed_applog");
            // process receives the gzipped buffer and its length, and its output is the body that
            // is posted.
            byte[] body = embed == null || raw == null ? null : embed.process(raw, raw.length);
            if (body == null) {
                return new NetworkResponse(false, 511, "encode failed", false, null);
            }
            // Without host settings, or without the live log key, the url is "", and the request
            // is still built and executed with it.
            String url = hostSettings == null ? "" : hostSettings.getSettings().optString(SettingsService.KEY_LIVE_LOG_URL, "");
            RequestBuilder request = EventUtils.newRequest(url);
            request.appendField("User-Agent", HandleBridge.getUserAgent(false));
            request.appendBinaryField(contentType(3), body);
            Response response = request.execute();
            if (response == null) {
                return new NetworkResponse(false, 510, "RSP IS NULL", false, null);
            }
            // Success needs both an HTTP success and isSuccessResponse accepting the JSON body. A
            // 200 whose body is rejected gives ok false with the fourth argument true.
            boolean ok = response.isSuccessful() && isSuccessResponse(response.getJson());
            String message = response.getReason();
            return new NetworkResponse(ok, response.getStatusCode(), TextUtils.isEmpty(message) ? "" : message,
                    !ok && response.getStatusCode() == 200, response.getHeader("x-tt-logid"), response.getError(),
                    response.getUrl(), url);
        } catch (Throwable th) {
            // Catching Throwable turns errors as well as exceptions into a 511 result, with the
            // throwable attached.
            return new NetworkResponse(false, 511, th.getMessage(), false, null, th);
        }
    }
}
