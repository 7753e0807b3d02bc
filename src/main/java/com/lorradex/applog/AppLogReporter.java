/*
 * Turns a batch of app-log events into one JSON document holding a device header and an event_v3
 * array. It gzips and encodes that document and posts it to the address from CallbackSink.get().
 * buildResult drives the flow: filterAndSortIpv4 builds the body, isBlocked fills its header and
 * getFailThreshold the header's custom block, and compressPayload gzips and then encodes the
 * bytes. A non-empty encoded body goes through postPayload as octet-stream, while an empty or null
 * one falls back to postPlainPayload with a JSON content type. Both posting methods turn the
 * server reply into a NetworkResponse by the same rules.
 */
package com.lorradex.applog;

import android.os.Build;
import android.text.TextUtils;

import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.config.AppConfig;
import com.lorradex.event.AppLogEvent;
import com.lorradex.config.AppLogger;
import com.lorradex.config.ConfigSource;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.meta.ClassMeta;
import com.lorradex.event.BaseEvent;
import com.lorradex.net.NetworkResponse;
import com.adsdk.strategy.StrategyResult;
import com.lorradex.service.ServiceLocator;
import com.lorradex.hls.EventUtils;
import com.lorradex.util.SignHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ClassMeta(values = {0, 1, 198, 5})
public class AppLogReporter extends HostConnector {

    // All five dependencies go unchanged to HostConnector; fields used below such as appLogger,
    // config, hostSettings and contextProvider are not declared in this class and are inherited.
    public AppLogReporter(Preferences preferences, AppLogger logger, CsjSettings settings, ExtendedProfile profile, ConfigSource source) {
        super(preferences, logger, settings, profile, source);
    }

    @Override
    public StrategyResult buildResult(List<AppLogEvent> list) {
        // A null or empty list returns null rather than a failure response, and any Throwable
        // thrown later becomes a 509 "service_busy" result.
        try {
            if (list == null || list.isEmpty()) {
                return null;
            }
            // The flag is read once so the encoding choice in compressPayload and the cipher
            // headers in postPayload always agree for the same request.
            boolean isCompressEnabled = isCompressEnabled();
            JSONObject payload = filterAndSortIpv4(list);
            byte[] compressPayload = compressPayload(payload, isCompressEnabled);
            StrategyResult postPayload;
            // The fallback is taken when the encoding step yields null or zero bytes.
            if (compressPayload != null && compressPayload.length > 0) {
                postPayload = postPayload(CallbackSink.get(), compressPayload, isCompressEnabled);
            } else {
                // compression produced nothing; fall back to the plain JSON body
                byte[] plainBody = hostSettings.isEncryptRequired() ? EMPTY_BYTES : serializeJson(payload);
                postPayload = postPlainPayload(CallbackSink.get(), plainBody);
            }
            return postPayload;
        } catch (Throwable th) {
            return new NetworkResponse(false, 509, "service_busy", false, null);
        }
    }

    // Passes the JSON text through buildEncryptedPayload and encodes the result as UTF-8; any
    // failure returns null, which the caller then posts as the body.
    private byte[] serializeJson(JSONObject payload) {
        try {
            return buildEncryptedPayload(payload.toString()).toString().getBytes("utf-8");
        } catch (Throwable th) {
            return null;
        }
    }

    // Environment headers are added only when the config's env is non-empty. The encrypted path
    // sends the cipher header, the union_sdk_encode encoding and plain octet-stream, while the
    // other path uses the "tt-data=a" content type.
    private StrategyResult postPayload(String url, byte[] body, boolean encrypted) {
        RequestBuilder request = EventUtils.newRequest(url);
        String env = appLogger.getConfig().getEnv();
        if (!TextUtils.isEmpty(env)) {
            request.appendField("X-Tt-Env", env);
            request.appendField("x-use-ppe", "1");
        }
        String contentType = "application/octet-stream;tt-data=a";
        if (encrypted) {
            request.appendField("x-pglcypher", "4");
            request.appendField("Content-Encoding", "union_sdk_encode");
            contentType = "application/octet-stream";
        }
        request.appendField("User-Agent", HandleBridge.getUserAgent(false));
        request.appendBinaryField(contentType, body);
        Response response = request.execute();
        boolean success = false;
        try {
            // Success requires a response whose JSON passes isSuccessResponse; an exception while
            // reading or checking it leaves success false.
            success = response != null && isSuccessResponse(response.getJson());
        } catch (Exception e) {
        }
        // With no response at all the status is 0 and the message stays "error unknown".
        int statusCode = response != null ? response.getStatusCode() : 0;
        String message = "error unknown";
        boolean serverRejected = false;
        // Example: HTTP 200 whose JSON fails the check yields "server say not success" with
        // serverRejected true, whereas a 500 yields the body plus "::" plus the reason and
        // serverRejected false.
        if (!success && statusCode == 200) {
            message = "server say not success";
            serverRejected = true;
        } else if (response != null) {
            message = response.getBody();
            if (!success) {
                message = message + "::" + response.getReason();
            }
        }
        return new NetworkResponse(success, statusCode, message, serverRejected, null, response == null ? null : response.getError());
    }

    // Mirrors postPayload but always sends union_sdk_encode with a JSON content type; the reply
    // mapping is identical, so a change to one method's mapping belongs in the other too.
    private NetworkResponse postPlainPayload(String url, byte[] body) {
        AppConfig appConfig = appLogger.getConfig();
        RequestBuilder request = EventUtils.newRequest(url);
        String env = appConfig.getEnv();
        if (!TextUtils.isEmpty(env)) {
            request.appendField("X-Tt-Env", env);
            request.appendField("x-use-ppe", "1");
        }
        request.appendField("User-Agent", HandleBridge.getUserAgent(false));
        request.appendField("Content-Encoding", "union_sdk_encode");
        request.appendBinaryField("application/json; charset=utf-8", body);
        Response response = request.execute();
        boolean success = false;
        try {
            success = response != null && isSuccessResponse(response.getJson());
        } catch (Exception e) {
        }
        int statusCode = response != null ? response.getStatusCode() : 0;
        String message = "error unknown";
        boolean serverRejected = false;
        if (!success && statusCode == 200) {
            message = "server say not success";
            serverRejected = true;
        } else if (response != null) {
            message = response.getBody();
            if (!success) {
                message = message + "::" + response.getReason();
            }
        }
        return new NetworkResponse(success, statusCode, message, serverRejected, null, response == null ? null : response.getError());
    }

    private byte[] compressPayload(JSONObject payload, boolean encrypted) {
        // Starts with an 8 KB buffer; toByteArray runs only after close in the finally block,
        // because closing finishes the gzip stream and writes its trailer.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8192);
        GZIPOutputStream gzipStream = null;
        try {
            gzipStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipStream.write(payload.toString().getBytes());
        } catch (Exception e) {
            // on failure whatever was buffered so far is still used below
        } finally {
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (IOException unused) {
                }
            }
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The flag picks the encoder: true sends the gzip bytes through the encrypt_service codec,
        // false through the embed_applog bridge with the full array length.
        return encrypted ? ((CipherCodec) ServiceLocator.get("encrypt_service")).encrypt(byteArray) : encryptWithApplog(byteArray, byteArray.length);
    }

    private byte[] encryptWithApplog(byte[] data, int length) {
        return ((BridgeService) ServiceLocator.get("embed_applog")).process(data, length);
    }

    // Builds the top-level body: user agent, client_ip, header, the events in list order, a fixed
    // magic_tag and the generation time in milliseconds. A JSONException stops filling the
    // remaining keys but the partly filled object is still returned.
    private JSONObject filterAndSortIpv4(List<AppLogEvent> list) {
        String headerPluginVersion;
        JSONObject payload = new JSONObject();
        try {
            payload.put("http_user_agent", HandleBridge.getUserAgent(false));
            // client_ip is the raw first entry of getFlagList(false), while the header's ip field
            // below trims a comma list down to its first address.
            payload.put("client_ip", ((ExtendedProfile) ServiceLocator.get("device_info_new")).getFlagList(false)[0]);
            JSONArray events = new JSONArray();
            String pluginVersion = null;
            for (AppLogEvent appLogEvent : list) {
                JSONObject eventJson = appLogEvent.toJson();
                events.put(eventJson);
                JSONObject params;
                // Only the first non-empty plugin_version is kept; optString gives "" when the key
                // is missing, so the search goes on. Example: events carrying "", "3.1" and "3.2"
                // give "3.1".
                if (eventJson != null && (params = eventJson.optJSONObject("params")) != null && TextUtils.isEmpty(pluginVersion)) {
                    pluginVersion = params.optString("plugin_version");
                }
            }
            if (!TextUtils.isEmpty(pluginVersion)) {
                headerPluginVersion = pluginVersion;
            } else {
                // With no version in any event, the configured plugin version is used instead.
                headerPluginVersion = appLogger.getConfig().getPluginVersion();
            }
            payload.put("header", isBlocked(headerPluginVersion));
            payload.put("event_v3", events);
            payload.put("magic_tag", "ss_app_log");
            payload.put("_gen_time", System.currentTimeMillis());
        } catch (JSONException unused) {
        }
        return payload;
    }

    // Builds the header object from device, app and locale values. Any exception stops at the
    // failing key and returns what was set so far; this includes the RuntimeException
    // getFailThreshold throws, which drops custom and every later key.
    private JSONObject isBlocked(String pluginVersion) {
        String uniqueId;
        JSONObject header = new JSONObject();
        try {
            String deviceId = ((BridgeService) ServiceLocator.get("embed_applog")).getDeviceId();
            header.put("device_id", deviceId);
            if (!TextUtils.isEmpty(deviceId)) {
                uniqueId = deviceId;
            } else {
                // Without a device id a fresh random UUID is used, so the unique id then differs
                // on every call.
                uniqueId = UUID.randomUUID().toString();
            }
            header.put("user_unique_id", uniqueId);
            header.put("sdk_version", config.getSdkVersion());
            header.put("plugin_version", pluginVersion);
            header.put("os", "Android");
            header.put("os_version", HandleBridge.getOsVersion());
            header.put("device_model", HandleBridge.getDeviceModel());
            header.put("resolution", HandleBridge.getScreenWidth() + "x" + HandleBridge.getScreenHeight());
            header.put("language", HandleBridge.getLanguage());
            header.put("timezone", HandleBridge.getTimezone());
            header.put("access", BaseEvent.getAccess());
            header.put("openudid", HandleBridge.getOpenUdid());
            header.put("aid", "YOUR_APP_ID");
            header.put("display_name", config.getDisplayName());
            header.put("app_version", config.getCategory());
            header.put("package", config.getPackageName());
            header.put("region", Locale.getDefault().getCountry());
            header.put("tz_name", Calendar.getInstance().getTimeZone().getID());
            // getOffset gives milliseconds including daylight saving, so UTC+8 becomes 28800000 /
            // 1000 = 28800 seconds.
            header.put("tz_offset", Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / 1000);
            header.put("rom", HandleBridge.getRom());
            header.put("device_manufacturer", Build.MANUFACTURER);
            header.put("sig_hash", SignHelper.getSignHash(contextProvider.getContext()));
            int densityDpi = HandleBridge.getDensityDpi();
            header.put("density_dpi", densityDpi);
            header.put("display_density", densitySuffix(densityDpi));
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_brand", Build.BRAND);
            header.put("cpu_abi", Build.CPU_ABI);
            header.put("build_serial", HandleBridge.getBuildSerial());
            header.put("version_code", config.getVersionCode());
            header.put("udid", HandleBridge.getDeviceId((Boolean) null));
            header.put("custom", getFailThreshold());
            String ip = ((ExtendedProfile) ServiceLocator.get("device_info_new")).getFlagList(false)[0];
            if (TextUtils.isEmpty(ip)) {
                ip = "127.0.0.1";
            } else if (ip.contains(",")) {
                ip = recordBaseline(ip);
            }
            header.put("ip", ip);
        } catch (Exception unused) {
        }
        return header;
    }

    private String recordBaseline(String ipList) {
        String[] parts = ipList.split(",");
        return (parts == null || parts.length <= 0 || TextUtils.isEmpty(parts[0])) ? "127.0.0.1" : parts[0].trim();
    }

    // Builds the header's custom block of device identifiers from HandleBridge, HostConnector and
    // the embed_applog bridge. publisher_did is added only when both config and its owner are
    // non-null, and a JSONException is rethrown unchecked.
    private JSONObject getFailThreshold() {
        JSONObject custom = new JSONObject();
        BridgeService bridgeService = (BridgeService) ServiceLocator.get("embed_applog");
        try {
            custom.put("imei", HandleBridge.getDeviceId((Boolean) null));
            custom.put("imei_md5", HostConnector.getDeviceHash());
            custom.put("applog_did", bridgeService.getDeviceId());
            if (!(config == null || config.getOwner() == null)) {
                custom.put("publisher_did", config.getOwner().getDid());
            }
            custom.put("android_id", HandleBridge.getOpenUdid());
            custom.put("oaid", bridgeService.getStringForFlag(false));
            return custom;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
