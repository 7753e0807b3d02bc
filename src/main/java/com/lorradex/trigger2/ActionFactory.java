/*
 * Turns trigger JSON into ActionConfig objects. createConfig reads one trigger element's delay,
 * disabled flag and params, then passes each object in its actions array through create, which
 * keeps only entries that have a name. toMap and toValue turn nested JSON into plain maps and
 * lists, so params hold no org.json containers.
 */
package com.lorradex.trigger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 由 JSON 构建动作：
 * <pre>
 * {"name": "timer", "type": "...", "tag": "...", "extra": ..., "params": {"duration": 1000}}
 * </pre>
 */
public class ActionFactory {

    // Tags for actions that configure none, so each parsed action is told apart from the others.
    private static final AtomicInteger NEXT_TAG = new AtomicInteger();

    /**
     * @param json 一个动作的 JSON 文本
     * @param tag  动作标识；为 null 时取 JSON 中的 tag，再没有则新分配一个
     * @return 无法解析或没有 name 时返回 null
     */
    public static ActionConfig.ActionParamsBuilder create(String json, Object tag) {
        if (json == null) return null;
        try {
            // Malformed JSON text is swallowed and returned as null, the same as a missing name.
            return create(new JSONObject(json), tag);
        } catch (JSONException e) {
            return null;
        }
    }

    public static ActionConfig.ActionParamsBuilder create(JSONObject json, Object tag) {
        if (json == null) return null;
        String name = json.optString("name", "");
        if (name.isEmpty()) return null;
        ActionConfig.ActionParamsBuilder builder = new ActionConfig.ActionParamsBuilder();
        builder.setName(name);
        builder.setType(json.optString("type", null));
        builder.setExtra(json.opt("extra"));
        // The whole action object, re-serialized, becomes the template; for
        // {"name":"timer","params":{"duration":1000}} the params become {duration=1000}.
        builder.setTemplate(json.toString());
        Object configured = json.opt("tag");
        // The tag comes from the argument first, then the JSON tag, then the next value of the
        // shared counter (1, 2, ...), so untagged actions never get the same counter value.
        builder.setTag(tag != null ? tag : configured != null ? configured : NEXT_TAG.incrementAndGet());
        Map<String, Object> params = toMap(json.optJSONObject("params"));
        builder.setParams(params);
        // rawParams is a separate top-level copy, so replacing a key in params leaves it intact;
        // nested maps and lists are shared by both.
        builder.setRawParams(new HashMap<>(params));
        return builder;
    }

    /**
     * 一个触发器元素的动作配置：params、delay、disabled 与 actions 数组。
     */
    public static ActionConfig createConfig(String name, JSONObject element) {
        ActionConfig config = new ActionConfig();
        config.name = name;
        // element must not be null; a missing delay or disabled falls back to 0 and false.
        config.delay = element.optInt("delay", 0);
        config.disabled = element.optBoolean("disabled", false);
        ActionConfig.ActionParamsBuilder paramsBuilder = new ActionConfig.ActionParamsBuilder();
        paramsBuilder.setName(name);
        Map<String, Object> params = toMap(element.optJSONObject("params"));
        paramsBuilder.setParams(params);
        paramsBuilder.setRawParams(new HashMap<>(params));
        config.paramsBuilder = paramsBuilder;
        JSONArray actions = element.optJSONArray("actions");
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.optJSONObject(i);
                // Entries that are not objects, or have no name, are skipped without error, so
                // actions can be shorter than the array.
                if (action == null) continue;
                ActionConfig.ActionParamsBuilder builder = create(action, null);
                if (builder != null) config.actions.add(builder);
            }
        }
        return config;
    }

    // Nested objects become maps and arrays lists; JSONObject.NULL becomes null.
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // A missing object yields an empty mutable map, so params are never null after create or
        // createConfig.
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }
}
