/*
 * Builds stats reports that each carry one event. report optionally runs a per-type sampler, fills
 * one event with app, SDK, network and device fields, and wraps it in stats_list for upload.
 * upload picks cypher version 3 or 4 from settings, then gzips and encodes the body and sets the
 * matching content type and x-pglcypher field. It also sets a listener that refreshes the app
 * config on any result. reportException packages a scene, an object and a stack trace as a sampled
 * exception report.
 */
package com.lorradex.hm;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lorradex.meta.ClassMeta;
import com.lorradex.feature.FeatureEngineering;
import com.lorradex.hnb.ExtraInfoAppender;
import com.lorradex.callback2.AppConstants;
import com.lorradex.callback2.SdkContext;
import com.lorradex.adcache.HttpClientFactory;
import com.lorradex.net.CallbackHandler;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.Response;
import com.lorradex.service.ServiceLocator;
import com.lorradex.remote.Bridge;
import com.lorradex.tk.NetworkUtils;
import com.lorradex.bridge4.BridgeService;
import com.lorradex.bridge4.CipherCodec;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.ExtendedProfile;
import com.lorradex.bridge4.Preferences;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.appinfo.AppContextProvider;
import com.lorradex.config.AppConfigHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

@ClassMeta(value = {0x0, 0x1, 0x31, 0xd})
public class StatsReporter {
    public static int getEncryptVersion() {
        // The flag is read for the current app id on every call, so a settings change applies to
        // the next upload.
        if (((CsjSettings) ServiceLocator.get("csj_settings", AppContextProvider.getInstance().getPreferences(AppConfigHolder.getInstance().getAppId()))).isCypherV4Enabled()) {
            return 4;
        }
        return 3;
    }

    private static byte[] gzip(JSONObject json) {
        if (json == null) {
            return null;
        }
        // The 8 KB starting size only reduces early regrowth; the buffer grows as needed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
        GZIPOutputStream gzipStream = null;
        try {
            gzipStream = new GZIPOutputStream(buffer);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            gzipStream.write(json.toString().getBytes());
        } catch (Exception unused) {
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (IOException ignored) {
                }
            }
            return buffer.toByteArray();
        } catch (Throwable th) {
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (IOException ignored) {
                }
            }
            throw th;
        }
        // Closing writes the gzip trailer, so the buffer must be read only after close.
        try {
            gzipStream.close();
        } catch (IOException ignored) {
        }
        return buffer.toByteArray();
    }

    // The body is compressed first, then encoded for its cypher version. A null body, or under
    // cypher 4 a missing or inactive cipher service, yields null.
    private static byte[] encrypt(JSONObject json, int version) {
        byte[] compressed = gzip(json);
        // Cypher 3 bodies are encoded by the embedded app-log engine (tt-data=a).
        if (compressed != null && version <= 3) {
            return ((BridgeService) ServiceLocator.get("embed_applog")).process(compressed, compressed.length);
        }
        CipherCodec cipher = (CipherCodec) ServiceLocator.get("encrypt_service");
        // Version 4 and above needs a registered, active cipher service. A null compressed body
        // also lands here and returns null.
        if (compressed == null || cipher == null || !cipher.isActive()) {
            return null;
        }
        return cipher.encrypt(compressed);
    }

    public static void reportException(String scene, JSONObject object, Throwable th) {
        JSONObject payload = new JSONObject();
        try {
            // putOpt skips null values, so a null scene or object is left out instead of failing.
            payload.putOpt("scene", scene);
            payload.putOpt("object", object);
            if (th != null) {
                payload.putOpt("exception", Log.getStackTraceString(th));
            }
        } catch (Exception unused) {
        }
        // The report is sent even if building the payload stopped partway. Passing true routes
        // exception reports through the sampler.
        report("exception", payload, true);
    }

    public static void report(String type, JSONObject extra, boolean checkSample) {
        Bridge sampler;
        if (!TextUtils.isEmpty(type)) {
            AppConfigHolder instance = AppConfigHolder.getInstance();
            instance.refresh();
            // When checkSample is set, a sampler whose putNumber(type, 1.0) returns false drops
            // the report. If no sampler exists for the app id, the report is kept.
            if (checkSample && (sampler = FeatureEngineering.getSampler(AppConfigHolder.getInstance().getAppId())) != null && !sampler.putNumber(type, 1.0d)) {
                return;
            }
            Preferences preferences = AppContextProvider.getInstance().getPreferences(AppConfigHolder.getInstance().getAppId());
            ExtendedProfile deviceInfo = (ExtendedProfile) ServiceLocator.get("device_info_new");
            JSONObject event = new JSONObject();
            try {
                event.put("type", type);
                event.put("ad_sdk_version", AppConstants.SDK_VERSION);
                event.put("app_version", preferences.getCategory());
                // The timestamp is in seconds, not milliseconds.
                event.put("timestamp", System.currentTimeMillis() / 1000);
                event.put("appid", AppConfigHolder.getInstance().getAppId());
                event.put("plugin_version", "7.8.1.4");
                event.put("is_plugin", AppConstants.isPlugin());
                event.put("os_api", Build.VERSION.SDK_INT);
                event.put("conn_type", NetworkUtils.getConnType(SdkContext.getContext()));
                event.put("device_info", buildDeviceInfo(deviceInfo));
                if (extra != null) {
                    // Extra data is sent as a JSON string, not as a nested object.
                    event.put("event_extra", extra.toString());
                }
                JSONObject body = new JSONObject();
                JSONArray statsList = new JSONArray();
                // Each call sends a stats_list with exactly one element.
                statsList.put(0, event);
                body.put("stats_list", statsList);
                // Any exception while building the event or in upload is swallowed, and the report
                // is dropped.
                upload(body);
            } catch (Exception unused) {
            }
        }
    }

    private static JSONObject buildDeviceInfo(ExtendedProfile profile) {
        JSONObject json = new JSONObject();
        BridgeService appLog = (BridgeService) ServiceLocator.get("embed_applog");
        // Fields are set in order. The first exception stops filling, and the fields already set
        // are returned.
        try {
            json.put("os", 1);
            ExtraInfoAppender.append(json);
            json.put("oaid", appLog.getStringForFlag(false));
            json.put("model", profile.getHostAddress());
            json.put("android_id", profile.getHostName());
            json.put("vendor", Build.MANUFACTURER);
            json.put("package_name", AdIdentity.getPackageName());
            json.put("ua", profile.getFlagText(false));
            json.put("applog_did", appLog.getDeviceId());
            // This takes the first element of getFlagList(false). An empty array throws here,
            // which leaves ip unset.
            json.put("ip", ((ExtendedProfile) ServiceLocator.get("device_info_new")).getFlagList(false)[0]);
        } catch (Exception unused) {
        }
        return json;
    }

    private static void upload(JSONObject json) {
        RequestBuilder request = HttpClientFactory.createPostRequest(AdIdentity.buildUrl("/api/ad/union/sdk/stats/batch/"));
        int encryptVersion = getEncryptVersion();
        // One version number chooses both the content type and the encoder, and the same number
        // goes into x-pglcypher, so all three stay in step.
        request.appendBinaryField(getContentType(encryptVersion), encrypt(json, encryptVersion));
        request.appendField("x-pglcypher", String.valueOf(encryptVersion));
        request.appendField("User-Agent", ((ExtendedProfile) ServiceLocator.get("device_info_new")).getFlagText(false));
        request.setListener(new CallbackHandler() {
            @Override
            public void onResult(Response response) {
                // Success and error both only refresh the config; the response is not read.
                AppConfigHolder.getInstance().refresh();
            }

            @Override
            public void onError(int code, String message, Throwable th) {
                AppConfigHolder.getInstance().refresh();
            }
        });
    }

    private static String getContentType(int version) {
        // Version 4 and above uses plain octet-stream. Versions 3 and below add tt-data=a,
        // matching the app-log encoding used in encrypt.
        if (version >= 4) {
            return "application/octet-stream";
        }
        return "application/octet-stream;tt-data=a";
    }
}
