package com.lorradex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorradex.appinfo.AdIdentity;
import com.lorradex.bridge4.CsjSettings;
import com.lorradex.callback2.AppConstants;
import com.lorradex.callback2.SdkContext;
import com.lorradex.carrier.CarrierType;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.device.DeviceIdHelper;
import com.lorradex.device.DeviceIdProvider;
import com.lorradex.featurebucket.FeatureStore;
import com.lorradex.request.SettingsRequest;
import com.lorradex.sampling.MonitorRegistry;
import com.lorradex.service.ServiceLocator;
import com.lorradex.service.SettingsService;
import com.lorradex.threadpool.TaskExecutor;
import com.lorradex.util.ThreadUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Fetches the settings document from the settings server and applies it. The start sends one
 * request; SettingsRequestCallback takes its outcome. A document with state_code 20000 is applied
 * and kept; a failed request is retried up to MAX_RETRIES times, then the kept document is applied
 * again and the listener hears that the fetch failed.
 */
public class SettingsManager {
    public static final String PATH = "/api/ad/union/sdk/settings/";
    public static final int MAX_RETRIES = 2;
    // The n-th retry waits n times this long.
    public static final long RETRY_DELAY_MS = 500L;

    private static final String PREFS = "lorradex_settings";
    private static final String KEY_DOCUMENT = "settings_document";

    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public final AtomicBoolean requesting = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final SettingsListener listener = new Applier();
    // The state_code the listener saw for the response being handled; SettingsSuccessTask reads
    // it right after SettingsResponseCallback has run on the same thread.
    public volatile int lastStateCode;
    public volatile String lastMessage;
    // The time of the latest request phase, by phase name ("net"); SettingsSuccessTask reports it.
    public final JSONObject timings = new JSONObject();

    // ==================== the static helpers the callbacks call ====================

    public static SettingsListener getListener(SettingsManager manager) {
        return manager.listener;
    }

    public static AtomicBoolean getRequestingFlag(SettingsManager manager) {
        return manager.requesting;
    }

    // Records how long a phase of the request took, on the elapsedRealtime clock its start came
    // from.
    public static void reportRequest(SettingsManager manager, JSONObject params, String phase, long startTime) {
        try {
            manager.timings.put(phase, SystemClock.elapsedRealtime() - startTime);
        } catch (Exception ignored) {
        }
    }

    // Retries while attempts remain. Once they are spent, a kept document (when the request may
    // use it) is applied again, and the listener is told the fetch failed.
    public static void handleFailure(final SettingsManager manager, SettingsRequest request, final int attempt,
                                     int code, String message, final boolean useCache, JSONObject fallback) {
        manager.lastStateCode = code;
        manager.lastMessage = message;
        if (request != null && !TextUtils.isEmpty(request.url) && attempt < MAX_RETRIES) {
            TaskExecutor.getInstance();
            TaskExecutor.scheduledPool.schedule(new Runnable() {
                @Override
                public void run() {
                    manager.send(attempt + 1, useCache);
                }
            }, RETRY_DELAY_MS * (attempt + 1), TimeUnit.MILLISECONDS);
            return;
        }
        if (useCache && fallback != null) {
            manager.listener.onSettingsCache(true, fallback);
        }
        ThreadUtils.runAsync(new SettingsRetryTask(manager));
    }

    // ==================== the fetch ====================

    // Once per process: the kept document is applied at once, so the SDK starts with the last
    // settings it had, then a fresh one is fetched.
    public void start() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        // A failure here must not stop the host's start; the next fetch tries again.
        try {
            JSONObject kept = loadKept();
            if (kept != null) {
                apply(kept);
            }
            fetch();
        } catch (Throwable t) {
            requesting.set(false);
        }
    }

    // False when a request is already running.
    public boolean fetch() {
        return send(0, true);
    }

    public boolean send(int attempt, boolean useCache) {
        if (!requesting.compareAndSet(false, true)) {
            return false;
        }
        JSONObject params = buildParams();
        int cypher = cypher();
        SettingsRequest request = new SettingsRequest(AdIdentity.buildUrl(PATH), params, cypher);
        JSONObject extra = new JSONObject();
        try {
            extra.put("attempt", attempt);
            extra.put("cypher", cypher);
        } catch (Exception ignored) {
        }
        SettingsRequestCallback callback = new SettingsRequestCallback(this, params, SystemClock.elapsedRealtime(),
                new int[]{0}, new int[]{1}, request, attempt, useCache, loadKept(), true, extra);
        if (TextUtils.isEmpty(request.url)) {
            // Nowhere to ask: no retry can help, so this fails at once.
            callback.onError(-1, "no settings url", new IllegalStateException("no settings url"));
            return true;
        }
        request.send(callback);
        return true;
    }

    // What the server is told: who asks (app, package, SDK), from which device, and the device ids
    // it handed out before.
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            Context context = SdkContext.getContext();
            params.put("app_id", AppConfigHolder.getInstance().getAppId());
            params.put("package_name", AdIdentity.getPackageName());
            params.put("sdk_version", AppConstants.SDK_VERSION);
            params.put("os", 1);
            params.put("os_api", Build.VERSION.SDK_INT);
            JSONObject device = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("vendor", Build.MANUFACTURER);
            device.put("language", Locale.getDefault().getLanguage());
            device.put("carrier", CarrierType.resolveCarrierType(null, context));
            params.put("device", device);
            DeviceIdHelper.putIfNotEmpty(params, "did", DeviceIdProvider.getId());
            DeviceIdHelper.fillLastIds(params);
            params.put("ts", System.currentTimeMillis() / 1000);
        } catch (Exception ignored) {
        }
        return params;
    }

    // 4 when the settings in force enable cypher v4, as for the stats uploads; 3 otherwise.
    private static int cypher() {
        CsjSettings settings = ServiceLocator.get("csj_settings");
        return settings != null && settings.isCypherV4Enabled() ? 4 : 3;
    }

    // Every part of the SDK that reads the document gets its share: the SDK-wide switches
    // (SdkContext.getCache, AppConfigHolder), the csj_settings service, the image limits, the
    // per-ad sampling rules, the trace configs and the feature rules.
    public void apply(JSONObject document) {
        SdkContext.getCache().settings = document;
        AppConfigHolder.getInstance().refresh();
        SettingsService service = ServiceLocator.get("csj_settings");
        if (service != null) {
            service.storeSettings(document);
        }
        JSONObject imageConfig = document.optJSONObject("image_config");
        SettingsConfig.applyConfigJson(imageConfig != null ? imageConfig.toString() : null);
        SdkSettings.applyConfig(document.optJSONArray("ad_sample_config"));
        MonitorRegistry.getInstance().applyConfig(document.optJSONObject("monitor_config"));
        FeatureStore.getInstance().applyRules(document.optJSONArray("feature_rules"));
    }

    public JSONObject loadKept() {
        try {
            String raw = prefs().getString(KEY_DOCUMENT, null);
            return TextUtils.isEmpty(raw) ? null : new JSONObject(raw);
        } catch (Throwable t) {
            return null;
        }
    }

    private void keep(JSONObject document) {
        try {
            prefs().edit().putString(KEY_DOCUMENT, document.toString()).apply();
        } catch (Throwable ignored) {
        }
    }

    private static SharedPreferences prefs() {
        return SdkContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The manager's own listener: it applies and keeps what the server accepts, records the
     * state_code of each response, and applies a kept document when the fetch falls back to it.
     */
    public final class Applier implements SettingsListener {
        public volatile boolean failed;

        @Override
        public void onSettingsResult(JSONObject response, boolean fromNetwork, JSONObject sdkConfig) {
            apply(response);
            if (fromNetwork) {
                keep(response);
            }
        }

        @Override
        public void onSettingsCache(boolean fromCache, JSONObject sdkConfig) {
            if (sdkConfig != null) {
                apply(sdkConfig);
            }
        }

        @Override
        public void onSettingsFromRequest(JSONObject response, JSONObject sdkConfig, boolean isInitialization) {
            lastStateCode = response.optInt("state_code", -80000);
            lastMessage = response.optString("message");
            if (isInitialization) {
                failed = false;
                DeviceIdProvider.update(response, sdkConfig != null ? sdkConfig.optJSONObject("device") : null);
                onSettingsResult(response, true, sdkConfig);
            }
        }

        @Override
        public void onSettingsReceived(JSONObject response) {
            onSettingsResult(response, false, null);
        }

        @Override
        public void onSettingsFailed() {
            failed = true;
        }
    }
}
