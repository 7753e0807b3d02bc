package com.lorradex.business;

import com.lorradex.callback2.SdkContext;
import com.lorradex.events.EventInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A business the analytics plug-in serves: one instance per class, known by its name and its pack
 * name, with the config the settings give it under the pack name and the interaction calls of the
 * ad it serves.
 */
public abstract class BaseBusiness {
    private static final Map<Class<?>, BaseBusiness> INSTANCES = new ConcurrentHashMap<>();

    // What parseConfig made of the config at the last update; null before the first.
    public volatile Object config;
    public volatile boolean interacting;

    // The class needs a no-argument constructor.
    public static <T extends BaseBusiness> T getInstance(Class<T> type) {
        BaseBusiness instance = INSTANCES.get(type);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(type);
                if (instance == null) {
                    try {
                        instance = type.getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("cannot make " + type.getName(), e);
                    }
                    INSTANCES.put(type, instance);
                }
            }
        }
        return type.cast(instance);
    }

    public abstract String getName();

    public abstract String getPackName();

    // configJson is null when the settings have no config for the pack; the pack info is null
    // when the settings give none.
    public abstract Object parseConfig(JSONObject configJson, EventInfo eventInfo);

    // Takes the config the settings hold under the pack name.
    public void update() {
        config = parseConfig(SdkContext.getCache().settings.optJSONObject(getPackName()), null);
    }

    public void setInteracting(boolean interacting) {
        this.interacting = interacting;
    }

    // A business that keeps an interaction state overrides these.
    public void markDismissed() {
    }

    public void markClosing(boolean willClose) {
    }
}
