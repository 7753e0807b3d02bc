package com.lorradex.service;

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

    static {
        FACTORIES.put("system_context", SystemContext::new);
    }

    private ServiceLocator() {
    }

    // Unknown names give null.
    public static Object get(String name) {
        Supplier<Object> factory = FACTORIES.get(name);
        if (factory == null) {
            return null;
        }
        return INSTANCES.computeIfAbsent(name, key -> factory.get());
    }

    // Every owner shares the one instance of the service.
    public static Object get(String name, Object owner) {
        return get(name);
    }
}
