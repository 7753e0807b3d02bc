package com.lorradex.inject;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Fills the @Param fields of an @Injectable object from their sources: the caller's context (a
 * map of objects), the DSL node and the ad's data source (both JSON). A dotted key walks nested
 * objects or maps. A value is converted to the field's type the way JSONObject's getters convert
 * it (a number or a numeric text for number fields, a Boolean or "true"/"false" for booleans, any
 * value's text for a String); a key that is missing, null, or cannot be converted leaves the
 * field as it was.
 */
public final class Injector {
    public static final String SOURCE_CONTEXT = "CONTEXT";
    public static final String SOURCE_DSL = "DSL";
    public static final String SOURCE_DATA_SOURCE = "DATA_SOURCE";

    private Injector() {
    }

    // Returns the number of fields set; 0 for an object whose class is not @Injectable.
    public static int inject(Object target, Map<String, Object> context, JSONObject dsl, JSONObject dataSource) {
        if (target == null || !target.getClass().isAnnotationPresent(Injectable.class)) {
            return 0;
        }
        int count = 0;
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                Object source;
                if (SOURCE_CONTEXT.equals(param.source())) {
                    source = context;
                } else if (SOURCE_DSL.equals(param.source())) {
                    source = dsl;
                } else if (SOURCE_DATA_SOURCE.equals(param.source())) {
                    source = dataSource;
                } else {
                    continue;
                }
                Object value = convert(lookup(source, param.key()), field.getType());
                if (value == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, value);
                    count++;
                } catch (Exception ignored) {
                }
            }
        }
        return count;
    }

    private static Object lookup(Object source, String key) {
        if (key == null) {
            return null;
        }
        Object current = source;
        for (String part : key.split("\\.")) {
            if (current instanceof JSONObject) {
                current = ((JSONObject) current).opt(part);
            } else if (current instanceof Map) {
                current = ((Map<?, ?>) current).get(part);
            } else {
                return null;
            }
        }
        return current == JSONObject.NULL ? null : current;
    }

    // Only the field types the @Param fields have: int, boolean, String, JSONObject and objects.
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            Number number = toNumber(value);
            return number != null ? Integer.valueOf(number.intValue()) : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof String) {
                if ("true".equalsIgnoreCase((String) value)) {
                    return Boolean.TRUE;
                }
                if ("false".equalsIgnoreCase((String) value)) {
                    return Boolean.FALSE;
                }
            }
            return null;
        }
        if (type == String.class) {
            return value instanceof String ? value : String.valueOf(value);
        }
        if (type == JSONObject.class && value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (type == JSONObject.class && value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (Exception e) {
                return null;
            }
        }
        return type.isInstance(value) ? value : null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
