/*
 * Matches Lottie state events by an identifier taken from the event data's "id", or "name" when
 * "id" is null, which must equal the condition's "id". The event's "state", when it is non-null,
 * must also equal the condition's "state". Unlike most matchers here, null or empty data fails.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Collections;
import java.util.Map;

/**
 * Lottie 状态匹配器，名称 {@code Lottie://state}。
 *
 * <p>支持按 id 和 state 过滤。
 */
@ClassMeta(values = {0, 1, 298, 101})
public class LottieStateMatcher implements TriggerCondition {

    @Override
    public String getName() {
        return "Lottie://state";
    }

    @Override
    public boolean matches(TriggerEvent event, Map<String, Object> config) {
        if (event == null) {
            return false;
        }
        Map<String, Object> data = event.getData();
        Map<String, Object> cond = config != null ? config : Collections.<String, Object>emptyMap();

        // No identifier can be taken from missing data, so the match fails instead of passing.
        if (data == null || data.isEmpty()) {
            return false;
        }

        Object expectedId = data.get("id");
        if (expectedId == null) {
            // The fallback "name" value is still compared with the condition's "id" key, not with
            // its "name" key.
            expectedId = data.get("name");
        }
        Object expectedState = data.get("state");

        if (expectedId == null) {
            return false;
        }

        // 按 id 匹配
        if (!valuesEqual(expectedId, cond.get("id"))) {
            return false;
        }

        // 按 state 匹配（若事件数据包含 state）
        if (expectedState != null && !valuesEqual(expectedState, cond.get("state"))) {
            return false;
        }

        return true;
    }

    // Same reference or both null is true, one null is false, otherwise String.valueOf forms are
    // compared.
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
