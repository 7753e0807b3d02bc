/*
 * Matches videoState events by string-comparing the event data's "state" with the condition's
 * "state". A null event fails, and data that is null, empty or has no "state" matches any
 * condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * 视频状态匹配器，名称 {@code videoState}。
 *
 * <p>按 {@code state} 字段过滤。
 */
@ClassMeta(values = {0, 1, 298, 210})
public class VideoStateMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "videoState";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> condition) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = condition != null ? condition : Collections.<String, Object>emptyMap();

        // No state in the event means no filtering, so the condition is ignored.
        if (data == null || data.isEmpty() || !data.containsKey("state")) {
            return true;
        }

        // A condition without "state" gives null, which matches only a null event state.
        return valuesEqual(data.get("state"), cond.get("state"));
    }

    // Same reference or both null is true, a single null is false, and otherwise the
    // String.valueOf forms are compared, e.g. 0 and "0".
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
