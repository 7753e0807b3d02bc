package com.lorradex.service;

import android.text.TextUtils;

import com.lorradex.ad.AdServerClient;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.bridge4.JsonSender;
import com.lorradex.bridge4.ThreadDispatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "strategy" service: posts {"name":..., "params":...} to the strategy URL of the settings and
 * returns the JSON answer, or null when there is no URL or the request fails or takes longer than
 * TIMEOUT_MS. The request runs on the background pool, so a caller on the main thread waits for
 * it but does no network work itself. sendWithHeaders sends the headers' plain values (texts,
 * numbers, booleans, JSON) as HTTP headers and leaves out any other object the JSON holds.
 */
public class StrategyService implements JsonSender {
    public static final long TIMEOUT_MS = 3000L;

    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    @Override
    public JSONObject send(String name, JSONObject body) {
        return sendWithHeaders(name, body, null);
    }

    @Override
    public JSONObject sendWithHeaders(String name, JSONObject body, JSONObject headers) {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        final String url = settings != null ? settings.getSettings().optString(SettingsService.KEY_STRATEGY_URL, "") : "";
        if (TextUtils.isEmpty(url) || name == null) {
            return null;
        }
        counts.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        final Map<String, String> httpHeaders = toHeaders(headers);
        try {
            final JSONObject request = new JSONObject();
            request.put("name", name);
            request.put("params", body != null ? body : new JSONObject());
            ThreadDispatcher dispatcher = ServiceLocator.get("thread_service");
            Future<JSONObject> answer = dispatcher.getBackgroundExecutor().submit(
                    () -> AdServerClient.postJson(url, request, httpHeaders, (int) TIMEOUT_MS));
            return answer.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getCount(String name) {
        AtomicInteger count = name != null ? counts.get(name) : null;
        return count != null ? count.get() : 0;
    }

    private static Map<String, String> toHeaders(JSONObject headers) {
        Map<String, String> result = new HashMap<>();
        if (headers == null) {
            return result;
        }
        synchronized (headers) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = headers.opt(key);
                if (value instanceof String || value instanceof Number || value instanceof Boolean
                        || value instanceof JSONObject || value instanceof JSONArray) {
                    result.put(key, String.valueOf(value));
                }
            }
        }
        return result;
    }
}
