/*
 * Matches appLifecycle events by string-comparing the event data's "state" with the condition's
 * "state". A null event fails, and data that is null, empty or lacks "state" matches any
 * condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * 应用生命周期匹配器，名称 {@code appLifecycle}。
 *
 * <p>按 {@code state} 字段过滤。
 */
@ClassMeta(values = {0, 1, 298, 5})
public class AppLifecycleMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "appLifecycle";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = condition != null ? condition : Collections.<String, Object>emptyMap();

        // An event carrying no state puts no constraint on the condition.
        if (data == null || data.isEmpty() || !data.containsKey("state")) {
            return true;
        }

        // A missing condition state is null and fails unless the event's state is null too.
        return valuesEqual(data.get("state"), cond.get("state"));
    }

    // Equal references or both null give true, exactly one null gives false, and otherwise the
    // String.valueOf forms must be equal, e.g. 5 and "5".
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
