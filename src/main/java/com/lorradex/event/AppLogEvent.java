package com.lorradex.event;

import android.text.TextUtils;

import com.lorradex.bridge.JsonHandler;
import com.lorradex.remote.Bridge;
import com.lorradex.service.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Report type 0 and priority 1: an app-log (event_v3) event. Its JSON is {"event", "params",
 * "local_time_ms", "datetime"}; params holds the payload's fields, the category, tag, label and
 * scene, and "ad_extra_data" as JSON text carrying the callback's extra data with the event's
 * sdk_event_index and sdk_session_id. The index comes from EventDispatcher.sAppLogEventIndex.
 */
public class AppLogEvent extends BaseEvent {
    public String eventName;
    public String eventType;
    public String category;
    public String tag;
    public String label;
    public String scene;
    public JSONObject payload;
    public JsonHandler callback;
    public long eventIndex;

    // Rebuilds a stored event; the index is read back from its ad_extra_data.
    public AppLogEvent(String tableType, JSONObject json) {
        super(tableType, json);
        if (json != null) {
            eventName = json.optString("event");
            JSONObject params = json.optJSONObject("params");
            if (params != null) {
                label = params.optString("label", null);
                tag = params.optString("tag", null);
                try {
                    eventIndex = new JSONObject(params.optString("ad_extra_data")).optLong("sdk_event_index");
                } catch (Exception ignored) {
                }
            }
        }
    }

    private AppLogEvent(Builder builder, JsonHandler callback) {
        super(null, null);
        this.eventName = builder.eventName;
        this.eventType = builder.eventType;
        this.category = builder.category;
        this.tag = builder.tag;
        this.label = builder.label;
        this.scene = builder.scene;
        this.payload = builder.payload;
        this.callback = callback;
        this.eventIndex = EventDispatcher.sAppLogEventIndex.incrementAndGet();
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public byte getReportType() {
        return 0;
    }

    @Override
    public byte getPriority() {
        return 1;
    }

    @Override
    public long getEventIndex() {
        return eventIndex;
    }

    // The log_extra text of the event's params; "" when it has none.
    public String getContent() {
        JSONObject params = toJson() == null ? null : toJson().optJSONObject("params");
        return params == null ? "" : params.optString("log_extra", "");
    }

    @Override
    public JSONObject buildJson(String tableName) {
        if (appConfig == null) {
            return defaultJson;
        }
        JSONObject json = new JSONObject();
        try {
            JSONObject params = payload == null ? new JSONObject() : new JSONObject(payload.toString());
            params.putOpt("event_type", eventType);
            params.putOpt("category", category);
            params.putOpt("tag", tag);
            params.putOpt("label", label);
            params.putOpt("scene", scene);
            params.putOpt("file", file);
            JSONObject extra = null;
            if (callback != null) {
                extra = callback.handle(params);
            }
            // ad_extra_data may already be in params as an object or as JSON text.
            Object current = params.opt("ad_extra_data");
            JSONObject currentExtra = null;
            if (current instanceof JSONObject) {
                currentExtra = (JSONObject) current;
            } else if (current instanceof String && !TextUtils.isEmpty((String) current)) {
                currentExtra = new JSONObject((String) current);
            }
            JSONObject adExtra = mergeJson(currentExtra, extra == currentExtra ? null : extra);
            adExtra.put("sdk_event_index", eventIndex);
            Bridge adLog = ServiceLocator.get("ad_log", appConfig);
            if (adLog != null) {
                adExtra.put("sdk_session_id", adLog.getIdentity());
            }
            params.put("ad_extra_data", adExtra.toString());
            json.put("event", eventName);
            json.put("params", params);
            json.put("local_time_ms", createdAt);
            json.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(createdAt)));
        } catch (Exception e) {
            // a failing callback or malformed extra data leaves the fields built so far
        }
        return json;
    }

    /**
     * Collects an app-log event's fields; build(callback) makes the event with the next index.
     */
    public static class Builder {
        String eventName;
        String eventType;
        String category;
        String tag;
        String label;
        String scene;
        JSONObject payload;

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setPayload(JSONObject payload) {
            this.payload = payload;
            return this;
        }

        public AppLogEvent build(JsonHandler callback) {
            return new AppLogEvent(this, callback);
        }
    }
}
