/*
 * Matches animateState events only when every key in the event data is present in the condition
 * with a string-equal value. Condition keys absent from the event data are ignored. A null event
 * fails, and null or empty data matches.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * 动画状态匹配器，名称 {@code animateState}。
 *
 * <p>事件数据中的每个键都须在条件中存在且值相等。
 */
@ClassMeta(values = {0, 1, 298, 8})
public class AnimateStateMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "animateState";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = condition != null ? condition : Collections.<String, Object>emptyMap();

        // With no keys to check, even a null or empty condition matches.
        if (data == null || data.isEmpty()) {
            return true;
        }

        // 按 data 中每个键值对进行相等精确匹配
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String key = entry.getKey();
            // containsKey counts a key mapped to null as present. An event value of null then
            // matches only a condition value of null.
            if (!cond.containsKey(key)) {
                return false;
            }
            // Example: data {"a": 2} and condition {"a": "2", "b": 5} match, but condition {"a":
            // 3} fails.
            if (!valuesEqual(entry.getValue(), cond.get(key))) {
                return false;
            }
        }
        return true;
    }

    // Reference or null equality first, then String.valueOf comparison, so 2 and "2" are equal.
    private static boolean valuesEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }
}
