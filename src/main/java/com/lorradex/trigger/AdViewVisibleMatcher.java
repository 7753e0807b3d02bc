/*
 * Matches adViewVisible events by comparing the event data's "state" with the condition's "state"
 * as strings. A null event fails. Data that is null, empty or has no "state" key matches any
 * condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * 广告视图可见性匹配器，名称 {@code adViewVisible}。
 *
 * <p>按 {@code state} 字段过滤。
 */
@ClassMeta(values = {0, 1, 298, 19})
public class AdViewVisibleMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "adViewVisible";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = condition != null ? condition : Collections.<String, Object>emptyMap();

        // No state filter in the event, so the condition isn't consulted at all.
        if (data == null || data.isEmpty() || !data.containsKey("state")) {
            return true;
        }

        // A condition without "state" gives null, which fails unless the event's state is also
        // null.
        return valuesEqual(data.get("state"), cond.get("state"));
    }

    // Same reference or both null returns true, exactly one null returns false, and otherwise the
    // String.valueOf forms are compared. So Integer 1 equals "1", but Double 1.0 does not.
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
