package com.lorradex.hls;

import android.content.Context;
import android.text.TextUtils;

import com.lorradex.adcache.HttpClientFactory;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.cache5.FileUtils;
import com.lorradex.callback2.SdkContext;
import com.lorradex.event.AppLogEvent;
import com.lorradex.event.EventDispatcher;
import com.lorradex.net.RequestBuilder;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the app-log upload: reading the fields of an event, the session, the request the
 * uploaders post through, and the report of an upload that carried show events.
 */
public final class EventUtils {
    // The folder (under the app's files dir) whose file named after an event is attached to it.
    public static final String ATTACH_DIR = "ad_log_attach";

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su"
    };

    private EventUtils() {
    }

    // Whether the device is rooted: an su binary is present.
    public static boolean isEnabled() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // A POST of the given URL; it is sent by execute, or in the background by setListener.
    public static RequestBuilder newRequest(String url) {
        return HttpClientFactory.createPostRequest(url);
    }

    // The trimmed content of the file attached to the named event; null when there is none.
    public static String readFile(String eventName) {
        Context context = SdkContext.getContext();
        if (context == null || TextUtils.isEmpty(eventName)) {
            return null;
        }
        return FileUtils.readString(new File(new File(context.getFilesDir(), ATTACH_DIR), eventName));
    }

    // The ad_log session: its id and the app-log device id, as JSON text.
    public static String getSessionData() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", EventDispatcher.sessionId);
            BridgeService appLog = ServiceLocator.get("embed_applog");
            json.put("device_id", appLog == null ? "" : appLog.getDeviceId());
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public static String getEventName(AppLogEvent event) {
        return event == null ? null : event.getEventName();
    }

    // The params' label, else the event's name.
    public static String getEventLabel(AppLogEvent event) {
        if (event == null) {
            return null;
        }
        JSONObject params = event.toJson() == null ? null : event.toJson().optJSONObject("params");
        String label = params == null ? null : params.optString("label", null);
        return TextUtils.isEmpty(label) ? event.getEventName() : label;
    }

    // The params' tag; "" when there is none.
    public static String extractTag(JSONObject json) {
        JSONObject params = json == null ? null : json.optJSONObject("params");
        return params == null ? "" : params.optString("tag", "");
    }

    // The req_id of the event's log_extra; "" when there is none.
    public static String getRequestId(AppLogEvent event) {
        JSONObject logExtra = event == null ? null : parseJson(event.getContent());
        return logExtra == null ? "" : logExtra.optString("req_id", "");
    }

    // Null for empty or malformed text.
    public static JSONObject parseJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    // The event's ad_extra_data, which carries its sdk_event_index and sdk_session_id.
    public static JSONObject getEventHeader(AppLogEvent event) {
        JSONObject json = event == null ? null : event.toJson();
        JSONObject params = json == null ? null : json.optJSONObject("params");
        if (params == null) {
            return null;
        }
        Object extra = params.opt("ad_extra_data");
        return extra instanceof JSONObject ? (JSONObject) extra : parseJson(params.optString("ad_extra_data"));
    }

    // The first non-zero "aid" in the events' log_extra; 0 when none carries one.
    public static int getAid(List<AppLogEvent> events) {
        if (events == null) {
            return 0;
        }
        for (AppLogEvent event : events) {
            JSONObject logExtra = event == null ? null : parseJson(event.getContent());
            int aid = logExtra == null ? 0 : logExtra.optInt("aid", 0);
            if (aid != 0) {
                return aid;
            }
        }
        return 0;
    }

    // Reports the outcome of an upload that carried show events as the stats event
    // "applog_upload_show".
    public static void reportUpload(final boolean success, final int code, final String message, final String reqIds,
            final int bodyLength, final String showTag, CsjSettings settings, final String logId, final String url) {
        Bridge adLog = ServiceLocator.get("ad_log");
        if (adLog == null) {
            return;
        }
        adLog.sendBytes("applog_upload_show", (byte) 1, new JsonHandler() {
            @Override
            public JSONObject handle(JSONObject json) throws JSONException {
                JSONObject extra = new JSONObject();
                extra.put("success", success ? 1 : 0);
                extra.put("code", code);
                extra.putOpt("message", message);
                extra.putOpt("req_ids", reqIds);
                extra.put("body_length", bodyLength);
                extra.putOpt("tag", showTag);
                extra.putOpt("log_id", logId);
                extra.putOpt("url", url);
                return extra;
            }
        });
    }
}
