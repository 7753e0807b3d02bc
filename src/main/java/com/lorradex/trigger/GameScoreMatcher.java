/*
 * Matches any non-null event under the name gameScore, ignoring both the event data and the
 * condition.
 */
package com.lorradex.trigger;

import com.lorradex.meta.ClassMeta;
import com.lorradex.rule.Triggers.TriggerEvent;

import java.util.Map;

@ClassMeta(values = {0, 1, 298, 21})
public class GameScoreMatcher implements TriggerCondition {
    @Override public String getName() {
        return "gameScore";
    }

    @Override public boolean matches(TriggerEvent event, Map<String, Object> config) {
        return event != null;
    }
}
