/*
 * Matches timerState events whose data constrains "name" and "state" against the same keys in the
 * condition, compared as strings. A null event fails, and null or empty data matches anything.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * 定时器状态匹配器，名称 {@code timerState}。
 *
 * <p>可按 {@code name} 和/或 {@code state} 字段过滤。
 */
@ClassMeta(values = {0, 1, 298, 29})
public class TimerStateMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "timerState";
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

        // 按 name 匹配（若事件数据指定了 name）
        Object expectedName = data.get("name");
        // A null name in the data counts as absent and is not checked.
        if (expectedName != null && !valuesEqual(expectedName, cond.get("name"))) {
            return false;
        }

        // 按 state 匹配（若事件数据包含 state）
        if (data.containsKey("state") && !valuesEqual(data.get("state"), cond.get("state"))) {
            return false;
        }

        return true;
    }

    // Same reference or both null gives true, exactly one null gives false, otherwise the
    // String.valueOf forms are compared.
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
