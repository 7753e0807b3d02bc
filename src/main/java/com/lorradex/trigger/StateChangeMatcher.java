/*
 * Matches stateChange events by comparing the event data's "key" with the condition's "key". A
 * null or absent value on one side fails unless the other is also null, and otherwise the values
 * are compared as strings. A null event fails, and null data or data without "key" matches.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Map;

/**
 * 状态变化匹配器，名称 {@code stateChange}。
 *
 * <p>支持按 {@code key} 字段过滤。
 */
@ClassMeta(values = {0, 1, 298, 144})
public class StateChangeMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "stateChange";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        // The condition stays null rather than an empty map, and the lookup below handles that
        // case.
        Map<String, Object> cond = condition != null ? condition : null;

        // Empty data has no "key" and therefore matches as well.
        if (data == null || !data.containsKey("key")) {
            return true;
        }

        Object expectedKey = data.get("key");
        Object actualKey = cond != null ? cond.get("key") : null;

        // Covers both being null, e.g. data {"key": null} against a null condition.
        if (expectedKey == actualKey) {
            return true;
        }
        if (expectedKey == null || actualKey == null) {
            return false;
        }
        return String.valueOf(expectedKey).equals(String.valueOf(actualKey));
    }
}
