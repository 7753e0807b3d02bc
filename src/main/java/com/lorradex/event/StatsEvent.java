/*
 * Stats event (report type 1, priority 3) carrying an app and device snapshot. It is either
 * rebuilt from stored JSON or created with a new stats index and a timestamp in seconds. buildJson
 * fills fixed fields and lets the callback add more. It then writes a merged event_extra string
 * that also carries the index, the session identity and the creation time in milliseconds.
 */
package com.lorradex.event;

import android.os.Build;
import android.text.TextUtils;

import com.lorradex.remote.Bridge;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge.JsonHandler;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.device.DeviceIds;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ServiceLocator;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 814, 21})
public class StatsEvent extends BaseEvent {
    public ConfigSource configProvider;
    public String type;
    public long timestamp;
    public long statsIndex;
    public JSONObject extraJson;
    public JsonHandler callback;

    // Reads type, timestamp and an event_extra string. A missing or unparsable event_extra leaves
    // extraJson null and statsIndex 0.
    public StatsEvent(String tableType, JSONObject json) {
        super(tableType, json);
        if (json != null) {
            type = json.optString("type");
            timestamp = json.optLong("timestamp");
            String eventExtra = json.optString("event_extra");
            try {
                extraJson = new JSONObject(eventExtra);
                statsIndex = extraJson.optLong("stats_index");
            } catch (Exception e) {
                //ignore
            }
        }
    }

    // Takes the next shared stats counter value and stores the time in whole seconds; for example,
    // 12345 ms gives 12.
    public StatsEvent(String type, ConfigSource configProvider) {
        super(null,null);
        this.type = type;
        this.configProvider = configProvider;
        statsIndex = EventDispatcher.sStatsEventIndex.incrementAndGet();
        timestamp = System.currentTimeMillis() / 1_00_0L;
    }

    // Returns the inherited defaultJson when no provider or config is bound. Any exception stops
    // the filling and returns what was built so far.
    @Override
    public JSONObject buildJson(String tableName) {
        if (configProvider == null || appConfig == null) {
            return defaultJson;
        }
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type",type);
            // json is still empty at this point, so error_code is written as 0 unless the callback
            // below overwrites it.
            json.putOpt("error_code",json.optInt("error_code"));
            json.putOpt("ad_sdk_version", appConfig.getSdkVersion());
            json.putOpt("app_version",appConfig.getCategory());
            json.putOpt("timestamp", timestamp);
            json.putOpt("appid",  appConfig.getKey());
            json.putOpt("is_plugin",appConfig.isPlugin());
            json.putOpt("os_api", Build.VERSION.SDK_INT);
            json.putOpt("conn_type",getConnType());
            json.putOpt("device_info",buildDeviceInfo());

            // Kept in its own try so that a missing plugin version does not stop the fields that
            // follow.
            try {
                //if we can't get the plugin version successfully, we ignore it
                json.putOpt("plugin_version",configProvider.getConfigManager().getConfig().getPluginVersion());
            } catch (Exception e) {
            }
            // Add event attachments
            if (callback != null) {
                // The callback may also put an event_extra string into json. That string is merged
                // with the returned object, and the result, with bookkeeping keys added, replaces
                // event_extra as a string.
                extraJson = callback.handle(json);
            }
            // 副参数,JSONObject
            JSONObject eventParamsExtra = null;
            String eventParamsExtraString = json.optString("event_extra");
            if (!TextUtils.isEmpty(eventParamsExtraString)) {
                eventParamsExtra = new JSONObject(eventParamsExtraString);
            }
            extraJson = mergeJson(eventParamsExtra  , extraJson);
            //1. Add event session id
            extraJson.putOpt("stats_index" ,statsIndex);
            // sdk_session_id comes from the ad_log service's identity. create_ts is in
            // milliseconds, unlike the seconds in timestamp.
            Bridge adLog = ServiceLocator.get("ad_log",appConfig);
            extraJson.putOpt("sdk_session_id" , adLog.getIdentity());
            extraJson.putOpt("csj_type" , appConfig.isCsj() ? 1 : 0);
            extraJson.putOpt("create_ts" , System.currentTimeMillis());
            json.putOpt("event_extra", extraJson.toString());
        } catch (Exception e) {
            //ignore
        }
        return json;
    }

    @Override
    public String getEventName() {
        return type;
    }

    @Override
    public byte getReportType() {
        return 1;
    }

    @Override
    public byte getPriority() {
        return 3;
    }

    @Override
    public long getEventIndex() {
        return statsIndex;
    }

    public void setCallback(JsonHandler callback) {
        this.callback = callback;
    }

    //build device_info field
    private JSONObject buildDeviceInfo() {
        // Fills keys in order and stops at the first exception, returning the keys set so far. In
        // privacy mode it stores DeviceIds.getImeiMd5() under imei_md5 instead of the raw value.
        // ip is the first element of getFlagList(false) from device_info_new, so an empty array
        // ends the filling there.
        JSONObject deviceInfo = new JSONObject();
        ExtendedProfile info = configProvider.getDeviceInfo();
        AppLogger config = configProvider.getConfigManager();
        try {
            deviceInfo.put("os", 1);
            if (TextUtils.equals(config.getConfig().getMode(),"privacy")) {//report the hashed imei instead
                deviceInfo.put("imei_md5", DeviceIds.getImeiMd5());
            } else {//report imei
                deviceInfo.put("imei", info.formatBoxed((Boolean) null));
            }
            BridgeService embedAppLog = ServiceLocator.get("embed_applog");
            deviceInfo.put("oaid", embedAppLog.getStringForFlag(false));
            deviceInfo.put("model", info.getHostAddress());
            deviceInfo.put("android_id", info.getHostName());
            deviceInfo.put("vendor", Build.MANUFACTURER);
            deviceInfo.put("package_name", appConfig.getPackageName());
            deviceInfo.put("ua", info.getFlagText(false));
            deviceInfo.put("applog_did", embedAppLog.getDeviceId());
            ExtendedProfile deviceInfoNew = ServiceLocator.get("device_info_new");
            deviceInfo.put("ip", deviceInfoNew.getFlagList(false)[0]);
        } catch (Exception e) {
            //ignore
        }
        return deviceInfo;
    }

}
