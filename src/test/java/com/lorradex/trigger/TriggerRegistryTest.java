/*
 * Table-driven check of TriggerRegistry's named matchers. Each row gives a matcher name, the
 * filter configured on the trigger, the live event values and the expected result. The tests also
 * cover the default matcher for a null name, a null trigger, and registration: a later matcher
 * replaces one of the same name, and one without a name is not stored.
 */
package com.lorradex.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.lorradex.callback2.SdkContext;
import com.lorradex.rule.Triggers.TriggerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TriggerRegistryTest {

    private final TriggerRegistry registry = new TriggerRegistry();

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    // The configured filter is the trigger's data; the live values are the condition.
    private boolean matches(String name, Map<String, Object> filter, Map<String, Object> live) {
        // TriggerEvent is given as a lambda returning the filter map.
        TriggerEvent trigger = () -> filter;
        return registry.getMatcher(name).matches(trigger, live);
    }

    @Test
    public void eachMatcherAppliesItsRule() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // Filter values and live values compare as text (1 against "1", 3 against "3"). A null
        // filter value fails for animateState, tick and stateChange but is skipped for
        // timerState's name and appLifecycle's state. Lottie matches the filter name against the
        // live id, not the live name. Null live values pass for stateChange and gameScore but not
        // videoState. For videoProgress, seconds 5 meets current 5000 ms, interval 5 misses at
        // 4999 ms, and percent 0.25 of 10000 is 2500, which 3000 meets, while "25" and a zero
        // duration fail.
        Object[][] cases = {
                // name, filter, live values, expected
                {"animateState", map("id", "a", "state", 1), map("id", "a", "state", "1", "x", 2), true},
                {"animateState", map("id", "a", "state", null), map("id", "a"), false},
                {"Lottie://state", map("name", "l1"), map("id", "l1", "state", "end"), true},
                {"Lottie://state", map("name", "l1", "state", "end"), map("name", "l1", "state", "end"), false},
                {"Lottie://state", map(), map("id", "l1"), false},
                {"tick", map("name", "t", "value", 3), map("name", "t", "value", "3"), true},
                {"tick", map("name", "t", "value", null), map("name", "t", "value", 0), false},
                {"timerState", map("name", null, "state", "complete"), map("name", "x", "state", "complete"), true},
                {"timerState", map("name", "t", "state", "complete"), map("name", "t", "state", "start"), false},
                {"stateChange", map("key", 5), map("key", "5"), true},
                {"stateChange", map("key", null), map("key", "5"), false},
                {"stateChange", map("other", 1), null, true},
                {"videoState", map("state", 2), map("state", "2"), true},
                {"videoState", map("state", "play"), null, false},
                {"adViewVisible", map("state", "visible"), map("state", "hidden"), false},
                {"appLifecycle", map("state", null), map(), true},
                {"downloadStatus", map("state", "finish"), map("state", "finish"), true},
                {"downloadStatus", map("other", "x"), map("state", "idle"), true},
                {"webViewLifeCycle", map("status", "load"), map("status", "error"), false},
                {"gameResult", map("result", "win"), map("result", "lose"), false},
                {"gameResult", map("result", "win"), map("result", "win"), true},
                {"gameScore", map("progress", 1), null, true},
                // Seconds in the data against milliseconds played; interval wins over percent.
                {"videoProgress", map("seconds", "5"), map("current", 5000L, "duration", 60000L), true},
                {"videoProgress", map("interval", 5, "percent", "0.01"), map("current", 4999, "duration", 10000), false},
                // percent is a fraction of the duration.
                {"videoProgress", map("percent", "0.25"), map("current", 3000, "duration", 10000), true},
                {"videoProgress", map("percent", "25"), map("current", 3000, "duration", 10000), false},
                {"videoProgress", map("percent", "0.1"), map("current", 3000, "duration", 0), false},
                // Unknown names fall back to the constant matcher.
                {"shake", map("state", "x"), map("state", "y"), true},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            boolean got = matches((String) c[0], (Map<String, Object>) c[1], (Map<String, Object>) c[2]);
            // The failure message names the row's matcher, filter and live values so a failing row
            // can be found.
            assertEquals(c[0] + " " + c[1] + " vs " + c[2], c[3], got);
        }
        // A null name maps to the default matcher itself.
        assertSame(TriggerRegistry.DEFAULT_MATCHER, registry.getMatcher(null));
        // A null trigger makes the tick matcher return false.
        assertFalse(registry.getMatcher("tick").matches(null, map()));
    }

    @Test
    public void aLaterMatcherReplacesOneOfTheSameNameAndNamelessOnesAreIgnored() {
        // A ConstantMatcher under "tick" replaces the built-in one, so names a and b no longer
        // need to agree.
        registry.register(new ConstantMatcher("tick"));
        assertEquals(true, matches("tick", map("name", "a"), map("name", "b")));
        registry.register(new ConstantMatcher(null));
        assertFalse(registry.matchers.containsKey(null));
        // 13 equals the distinct names in the table other than "shake", so neither the replacement
        // nor the nameless matcher added an entry.
        assertEquals(13, registry.matchers.size());
    }
}
