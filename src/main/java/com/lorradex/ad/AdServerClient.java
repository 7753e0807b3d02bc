package com.lorradex.ad;

import android.text.TextUtils;

import com.lorradex.bridge4.CsjSettings;
import com.lorradex.callback2.AppConstants;
import com.lorradex.appinfo.AdIdentity;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the ad server for ads. The request names the slot (rit), its type and how many ads are
 * wanted, with the host's package and the SDK version; the server answers
 * {"code":0,"message":...,"ads":[...]} or a non-zero code with a message. The call blocks, so it
 * is made off the main thread.
 */
public final class AdServerClient {
    // No ad server URL in the settings.
    public static final int CODE_NO_URL = -1;
    // The request failed: no connection, an HTTP error or an answer that is not JSON.
    public static final int CODE_NET_ERROR = -2;

    private AdServerClient() {
    }

    /**
     * The outcome of one request: code 0 with the ads, or the failure's code and message.
     */
    public static final class Result {
        public final int code;
        public final String message;
        public final List<AdInfo> ads;

        Result(int code, String message, List<AdInfo> ads) {
            this.code = code;
            this.message = message;
            this.ads = ads;
        }

        public boolean isSuccess() {
            return code == 0 && !ads.isEmpty();
        }
    }

    public static String getAdUrl() {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        return settings != null ? settings.getSettings().optString(SettingsService.KEY_AD_URL, "") : "";
    }

    public static Result fetch(String rit, int adType, int count, int timeoutMs) {
        String url = getAdUrl();
        if (TextUtils.isEmpty(url)) {
            return new Result(CODE_NO_URL, "no ad url", Collections.<AdInfo>emptyList());
        }
        try {
            JSONObject body = new JSONObject();
            body.put("rit", rit);
            body.put("ad_slot_type", adType);
            body.put("ad_count", count);
            body.put("package_name", AdIdentity.getPackageName());
            body.put("sdk_version", AppConstants.SDK_VERSION);
            JSONObject answer = postJson(url, body, null, timeoutMs);
            int code = answer.optInt("code", CODE_NET_ERROR);
            if (code != 0) {
                return new Result(code, answer.optString("message", ""), Collections.<AdInfo>emptyList());
            }
            List<AdInfo> ads = new ArrayList<>();
            JSONArray array = answer.optJSONArray("ads");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject ad = array.optJSONObject(i);
                if (ad != null) {
                    ads.add(new AdInfo(ad));
                }
            }
            return new Result(0, answer.optString("message", ""), ads);
        } catch (Exception e) {
            return new Result(CODE_NET_ERROR, String.valueOf(e.getMessage()), Collections.<AdInfo>emptyList());
        }
    }

    // Posts the JSON body with the given headers and reads the JSON answer; an HTTP status other
    // than 200 is an IOException.
    public static JSONObject postJson(String url, JSONObject body, Map<String, String> headers, int timeoutMs) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int timeout = timeoutMs > 0 ? timeoutMs : 10000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
