package com.lorradex.service;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.embed.applog.AppLogEngine;
import com.lorradex.bridge4.AppContext;
import com.lorradex.bridge4.Preferences;
import com.lorradex.config.AppConfig;
import com.lorradex.config.AppLogger;
import com.lorradex.event.EventDispatcher;
import com.lorradex.event.HostPreferences;
import com.lorradex.net.DirectConnectService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The SDK's one service registry. Callers name a service with a string; each name maps to one
 * object of the program's, created once on first use.
 */
public final class ServiceLocator {
    private static final Map<String, Supplier<Object>> FACTORIES = new ConcurrentHashMap<>();
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();
    // The Preferences owners seen so far, by key, so that a key that crossed a bridge can be
    // turned back into its Preferences.
    private static final Map<String, Preferences> PREFERENCES = new ConcurrentHashMap<>();
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    static {
        FACTORIES.put("system_context", SystemContext::new);
        FACTORIES.put("thread_service", ThreadService::new);
        FACTORIES.put("encrypt_service", EncryptService::new);
        FACTORIES.put("device_info_new", DeviceInfoService::new);
        FACTORIES.put("csj_settings", SettingsService::new);
        FACTORIES.put("app_process", AppProcessService::new);
        FACTORIES.put("mediation_settings", MediationSettings::new);
        FACTORIES.put("embed_applog", AppLogEngine::new);
        FACTORIES.put("pitaya_new", com.ext.analytics.AnalyticsPlugin::new);
        FACTORIES.put("strategy", StrategyService::new);
        FACTORIES.put("ad_log", () -> new EventDispatcher(HostPreferences.getInstance(),
                ((AppContext) get("system_context")).getContext(), new AppLogger(new AppConfig())));
        FACTORIES.put("direct_connect", DirectConnectService::new);
    }

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    // Unknown names give null. A factory may itself look up other services, so creation holds a
    // reentrant lock instead of running inside the map's own update.
    @SuppressWarnings("unchecked")
    public static <T> T get(String name) {
        Object instance = INSTANCES.get(name);
        if (instance != null) {
            return (T) instance;
        }
        Supplier<Object> factory = FACTORIES.get(name);
        if (factory == null) {
            return null;
        }
        synchronized (ServiceLocator.class) {
            instance = INSTANCES.get(name);
            if (instance == null) {
                instance = factory.get();
                INSTANCES.put(name, instance);
            }
        }
        return (T) instance;
    }

    // Every owner shares the one instance of the service. A Preferences owner is remembered by
    // its key for resolve.
    public static <T> T get(String name, Object owner) {
        if (owner instanceof Preferences) {
            String key = ((Preferences) owner).getKey();
            if (key != null) {
                PREFERENCES.put(key, (Preferences) owner);
            }
        }
        return get(name);
    }

    // The Preferences with this key, or null when none has been seen. An owner whose key changed
    // after it was seen (the host's app id comes with the settings) is found by its key now.
    public static Preferences resolve(String key) {
        Preferences owner = key == null ? null : PREFERENCES.get(key);
        if (owner == null && key != null) {
            for (Preferences seen : PREFERENCES.values()) {
                if (key.equals(seen.getKey())) {
                    return seen;
                }
            }
        }
        return owner;
    }

    // The package that serves a registered service. The services are part of the program, so
    // this is the host app's own package; null for unknown names or before SdkContext.init.
    public PackageInfo getPluginInfo(String name) {
        if (!FACTORIES.containsKey(name)) {
            return null;
        }
        Context context = ((AppContext) get("system_context")).getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
