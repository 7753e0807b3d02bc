package com.lorradex.analytics;

import android.util.Log;

import com.lorradex.ad.AdInfo;
import com.lorradex.adshow.ShowResult;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.events.ClientInfo;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

/**
 * Reports the SDK's own events, errors and exceptions through the ad_log service: ad events as
 * app-log events, everything else as stats events whose extra data is the report's JSON.
 * reportEvent runs its report later, on the task executor.
 */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    private static Bridge adLog() {
        return ServiceLocator.get("ad_log");
    }

    // A stats event named reportName; channel and source, when given, join the payload.
    public static void reportError(String reportName, JSONObject payload, String channel, String source) {
        Bridge adLog = adLog();
        if (adLog == null || reportName == null || reportName.isEmpty()) {
            return;
        }
        JSONObject extra = payload == null ? new JSONObject() : payload;
        try {
            if (channel != null || source != null) {
                extra = new JSONObject(extra.toString());
                extra.putOpt("channel", channel);
                extra.putOpt("source", source);
            }
        } catch (Exception ignored) {
        }
        adLog.sendBytes(reportName, (byte) 1, new ConstantJsonSupplier(INSTANCE, extra));
    }

    // Reported later on the task executor; "exception" events take the exception path with their
    // "scene" field.
    public void reportEvent(String event, JSONObject data) {
        TaskExecutor.execute(new DeferredReportTask(this, "report_event", event, data, event, null, null));
    }

    // An "exception" stats event: the scene, the object and the stack trace.
    public void reportException(String scene, JSONObject object, Throwable th) {
        Bridge adLog = adLog();
        if (adLog == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.putOpt("scene", scene);
            payload.putOpt("object", object);
            if (th != null) {
                payload.put("exception", Log.getStackTraceString(th));
            }
        } catch (Exception ignored) {
        }
        adLog.sendBytes("exception", (byte) 1, new ConstantJsonSupplier(this, payload));
    }

    // An app-log ad event: tag, label, value, ext_value and log_extra as the ad carries them, with
    // the callback adding its extra data.
    public void reportAdEvent(String event, String tag, String label, long value, long extValue, JSONObject extra,
            String logExtra, String eventType, String scene, int isAdEvent, JsonHandler callback) {
        Bridge adLog = adLog();
        if (adLog == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("value", value);
            payload.put("ext_value", extValue);
            payload.putOpt("log_extra", logExtra);
            payload.put("is_ad_event", String.valueOf(isAdEvent));
            if (extra != null) {
                payload.put("extra", extra);
            }
        } catch (Exception ignored) {
        }
        adLog.sendPayload(event, eventType, "umeng", tag, label, scene, payload, callback);
    }

    public void reportIconLoadError(String event, String appKey, String adType, String slotId, int loadType,
            String requestId, String url, JSONObject extra, String message, int code, Throwable error) {
        JSONObject payload = new JSONObject();
        try {
            payload.putOpt("app_key", appKey);
            payload.putOpt("ad_type", adType);
            payload.putOpt("slot_id", slotId);
            payload.put("load_type", loadType);
            payload.putOpt("req_id", requestId);
            payload.putOpt("url", url);
            payload.putOpt("extra", extra);
            payload.putOpt("error_msg", message);
            payload.put("error_code", code);
            if (error != null) {
                payload.put("exception", Log.getStackTraceString(error));
            }
        } catch (Exception ignored) {
        }
        reportError(event, payload, null, null);
    }

    // The analytics plug-in's start: how long it took, whether it worked, and why not.
    public void reportInitResult(long duration, long elapsed, boolean success, ClientInfo errorInfo,
            JSONObject metrics, int retryCount) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("duration", duration);
            payload.put("elapsed", elapsed);
            payload.put("success", success ? 1 : 0);
            payload.put("retry_count", retryCount);
            if (errorInfo != null) {
                payload.put("error_code", errorInfo.getCode());
                payload.putOpt("error_msg", errorInfo.getMessage());
            }
            payload.putOpt("metrics", metrics);
        } catch (Exception ignored) {
        }
        reportError("pitaya_init_result", payload, null, null);
    }

    // How long an ad took to load before it was shown, with the state of its last show.
    public void report(AdInfo adInfo, int loadTime, ShowResult cached) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("load_time", loadTime);
            payload.putOpt("tag", AdIdentity.getKey(adInfo));
            if (adInfo != null) {
                payload.putOpt("log_extra", adInfo.getLogExtra());
            }
            if (cached != null) {
                payload.put("show_state", cached.getState());
                payload.put("show_sequence", cached.getSequence());
                payload.put("render_flag", cached.getRenderFlag());
                payload.put("closed", cached.getClosed());
            }
        } catch (Exception ignored) {
        }
        reportError("ad_load_time", payload, null, null);
    }
}
