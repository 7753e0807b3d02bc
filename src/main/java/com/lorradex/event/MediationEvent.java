/*
 * Mediation event (report type 3, priority 2). It either reloads its name and index from stored
 * JSON or takes a new index from the shared counter in EventDispatcher. buildJson has the callback
 * fill a fresh object, merges the callback's returned object into params.event_extra and stamps a
 * datetime.
 */
package com.lorradex.event;

import android.text.TextUtils;

import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.meta.ClassMeta;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 814, 13})
public class MediationEvent extends BaseEvent {
    public JSONObject extraJson;
    public String eventName;
    public long eventIndex;
    public ExtendedProfile deviceInfo;
    public JsonHandler callback;

    // Expects event_extra to be a JSON string inside params. If params is missing or any step
    // throws, the remaining fields keep their defaults, for example eventIndex 0.
    public MediationEvent(String tableType, JSONObject json) {
        super(tableType, json);
        try {
            String eventExtra = json.optJSONObject("params").optString("event_extra");
            extraJson = new JSONObject(eventExtra);
            eventName = json.optString("event");
            eventIndex = extraJson.optInt("eventIndex");
        } catch (Exception e) {//ignore
        }
    }

    // Each new event takes the next value of the shared mediation counter.
    public MediationEvent(String eventName, ExtendedProfile deviceInfo) {
        super(null,null);
        this.eventName = eventName;
        this.deviceInfo = deviceInfo;
        eventIndex = EventDispatcher.sMediationEventIndex.incrementAndGet();
    }

    public void setCallback(JsonHandler callback) {
        this.callback = callback;
    }

    @Override
    public byte getReportType() {
        return 3;
    }

    @Override
    public byte getPriority() {
        return 2;
    }


    @Override
    public String getEventName() {
        return eventName;
    }


    // Without a bound config it returns the inherited defaultJson. The callback receives the
    // object being built, and its return value becomes extraJson. event_extra is rewritten only
    // when the callback leaves a params object.
    @Override
    public JSONObject buildJson(String tableName) {
        if (appConfig == null) {
            return defaultJson;
        }
        JSONObject params = null;
        JSONObject json = new JSONObject();
        try {
            //Add event name
            json.putOpt("event", eventName);
            // Add event attachments
            if (callback != null) {
                extraJson = callback.handle(json);
            }
            // 副参数,JSONObject
            params = json.optJSONObject("params");
            if (params != null) {
                JSONObject eventParamsExtra = null;
                String eventParamsExtraString = params.optString("event_extra");
                if (!TextUtils.isEmpty(eventParamsExtraString)) {
                    eventParamsExtra = new JSONObject(eventParamsExtraString);
                }
                extraJson = mergeJson(eventParamsExtra , extraJson);
                //1. write the merged extra back into the 'params' field
                params.putOpt("event_extra", extraJson.toString());
            }
            // putOpt ignores a null value, so with no params the json keeps only the event name
            // and datetime.
            json.putOpt("params", params);
            //2. build timestamp
            json.putOpt("datetime" , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        } catch (Exception e) {
            // On failure, the error text is added as v3_err_msg to any event_extra already in
            // params, and the partly built json is still returned.
            try {
                params = json.optJSONObject("params");
                if (params != null) {
                    String eventParamsExtraString = params.optString("event_extra");
                    if (!TextUtils.isEmpty(eventParamsExtraString)) {
                        JSONObject eventParamsExtra;
                        eventParamsExtra = new JSONObject(eventParamsExtraString);
                        eventParamsExtra.putOpt("v3_err_msg",e.toString());
                        params.putOpt("event_extra", eventParamsExtra.toString());
                    }
                }
            } catch (Throwable ignored) {
            }
            //ignore
        }
        return json;
    }

    @Override
    public long getEventIndex() {
        return eventIndex;
    }

}
