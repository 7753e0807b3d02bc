package com.lorradex.player;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Test objects for the player interfaces: getters answer from a map, setters write to it, other
 * void methods record their arguments under their name, and the rest answer 0, false or null.
 */
public final class Fakes {
    private Fakes() {
    }

    public static <T> T of(Class<T> type, Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        return of(type, values);
    }

    @SuppressWarnings("unchecked")
    public static <T> T of(Class<T> type, Map<String, Object> values) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            String name = m.getName();
            if (name.equals("equals")) {
                return proxy == args[0];
            }
            if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            if (name.equals("toString")) {
                return type.getSimpleName() + values;
            }
            if (name.startsWith("set") && args != null && args.length == 1) {
                values.put(name.substring(3), args[0]);
                return null;
            }
            if (m.getReturnType() == void.class) {
                values.put(name, args == null ? Arrays.asList() : Arrays.asList(args));
                return null;
            }
            String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : name;
            Object v = values.get(key);
            Class<?> r = m.getReturnType();
            if (v == null && r.isPrimitive() && r != void.class) {
                return r == boolean.class ? Boolean.FALSE : r == long.class ? (Object) 0L
                        : r == double.class ? (Object) 0d : r == float.class ? (Object) 0f : (Object) 0;
            }
            return v;
        });
    }

    // A video source: a url, a length in seconds (read from its overrides' ratio) and a size.
    public static Profile video(String url, double seconds) {
        return of(Profile.class, "Url", url, "Name", url, "Width", 320, "Height", 240,
                "Overrides", of(Settings.class, "Ratio", seconds));
    }
}
