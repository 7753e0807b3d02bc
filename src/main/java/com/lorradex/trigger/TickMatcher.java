/*
 * Matches tick events whose data constrains "name" and "value" against the same keys in the
 * condition, compared as strings. A null event fails, and null or empty data matches anything.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * 滴答匹配器，名称 {@code tick}。
 *
 * <p>事件数据为空时即匹配。
 * 若事件数据包含 {@code name} 或 {@code value} 字段，则条件中的对应字段必须匹配。
 */
@ClassMeta(values = {0, 1, 298, 193})
public class TickMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "tick";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = condition != null ? condition : Collections.<String, Object>emptyMap();

        if (data == null || data.isEmpty()) {
            return true;
        }

        // 若事件数据指定了 name，则 name 必须匹配
        Object expectedName = data.get("name");
        // A null name in the data is treated like an absent one and skips this check.
        if (expectedName != null && !valuesEqual(expectedName, cond.get("name"))) {
            return false;
        }

        // 若事件数据中包含 value，也进行比较
        if (data.containsKey("value") && !valuesEqual(data.get("value"), cond.get("value"))) {
            return false;
        }

        return true;
    }

    // Equal references or two nulls give true, a single null gives false, otherwise the
    // String.valueOf forms decide.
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
