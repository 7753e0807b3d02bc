/*
 * Matches webViewLifeCycle events by comparing the event data's "status" with the condition's
 * "status" as strings. A null event fails, and data that is null, empty or lacks "status" matches
 * any condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

@ClassMeta(values = {0, 1, 298, 611})
public class WebViewLifeCycleMatcher implements TriggerCondition {
    @Override public String getName() {
        return "webViewLifeCycle";
    }

    @Override public boolean matches(TriggerEvent event, Map<String, Object> config) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = config != null ? config : Collections.<String, Object>emptyMap();
        if (data == null || data.isEmpty() || !data.containsKey("status")) {
            return true;
        }
        // A missing condition status is null and fails unless the event status is also null.
        return valuesEqual(data.get("status"), cond.get("status"));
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
