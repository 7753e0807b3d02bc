/*
 * Matches gameResult events by string-comparing the event data's "result" with the condition's
 * "result". A null event fails, and data that is null, empty or lacks "result" matches any
 * condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

@ClassMeta(values = {0, 1, 298, 13})
public class GameResultMatcher implements TriggerCondition {
    @Override public String getName() {
        return "gameResult";
    }

    @Override public boolean matches(TriggerEvent event, Map<String, Object> config) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = config != null ? config : Collections.<String, Object>emptyMap();
        if (data == null || data.isEmpty() || !data.containsKey("result")) {
            return true;
        }
        // A missing condition result is null and fails unless the event result is null.
        return valuesEqual(data.get("result"), cond.get("result"));
    }

    // Reference or null equality first, then String.valueOf comparison, so 1 and "1" are equal.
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
