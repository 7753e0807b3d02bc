/*
 * Drives TimerController on Robolectric's main looper, recording every message it sends and
 * counting each tick of the callback. Time moves only through idle, so each assertion fixes when a
 * loop fires. The tests cover loop counts, suspend and unsuspend keeping the remaining wait,
 * cancel keeping the loops left while cancelByPrefix drops them, tween steps, handling a finished
 * timer again, and condition 2 waiting for onEvent.
 */
package com.lorradex.timer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorradex.action.EventBridge;
import com.lorradex.callback2.SdkContext;
import com.lorradex.trigger2.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimerControllerTest {

    // What the controller sends back to the page, as "event name value-or-state".
    private final List<String> sent = new ArrayList<>();
    private final TimerController timers = new TimerController(new EventBridge() {
        @Override
        public void send(String target, String event, Map<String, Object> values) {
            // A state entry wins over a value entry, so state reports record their state and tween
            // ticks record their value.
            Object value = values.containsKey("state") ? values.get("state") : values.get("value");
            sent.add(target + " " + event + " " + values.get("name") + " " + value);
        }
    });
    private int ticks;
    /**
     * Only onTrigger counts; result data is ignored.
     */
    private final Callback onTick = new Callback() {
        @Override
        public void onTrigger() {
            ticks++;
        }

        @Override
        public void onResult(Map<String, Object> data) {
        }
    };

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads its arguments as key and value pairs; an odd count would index past the end of kv.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void idle(long ms) {
        // Runs every main looper task that falls due within the next ms milliseconds of the shadow
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ticksItsLoopsAndReportsStartPauseResumeAndCompleteThroughSuspend() {
        assertTrue(timers.acceptsScenario("timer"));
        // Page "p", id 1, duration 100 ms and loop 3 give three ticks 100 ms apart.
        timers.handle("p", "timer", 1, params("name", "cd", "duration", "100", "loop", "3"), null, onTick);
        idle(100);
        assertEquals(1, ticks);
        idle(50);
        // The suspend comes 50 ms into the second wait, and no tick follows during the next 500
        // ms.
        timers.suspend("p", 1);
        idle(500);
        assertEquals(1, ticks);
        // unsuspend reports resume and waits only for what was left of the interrupted wait, not a
        // fresh 100 ms.
        timers.unsuspend("p", 1);
        idle(49);
        assertEquals(1, ticks);
        idle(1); // the 50 ms left of the interrupted wait
        assertEquals(2, ticks);
        idle(100);
        assertEquals(3, ticks);
        idle(500);
        // After the third tick the loops are used up, so 500 more ms bring nothing.
        assertEquals(3, ticks);
        // Duration timers send only these four state reports and no tick messages, unlike the
        // tween below.
        assertEquals(Arrays.asList("p timerState cd start", "p timerState cd pause",
                "p timerState cd resume", "p timerState cd complete"), sent);
    }

    @Test
    public void detachKeepsTheLoopsLeftForTheNextHandleAndDetachAllDropsThem() {
        // The same config map is used for every handle, so only the timer's saved state differs
        // between runs.
        Map<String, Object> config = params("name", "t", "duration", "100", "loop", "4");
        timers.handle("p", "timer", 1, config, null, onTick);
        idle(100);
        timers.cancel("p", 1);
        idle(500);
        assertEquals(1, ticks);
        // Bound again, it runs the three loops it had left.
        timers.handle("p", "timer", 1, config, null, onTick);
        idle(1000);
        // One tick before cancel plus the three left after it makes 4; cancel did not reset the
        // loop count.
        assertEquals(4, ticks);

        timers.handle("p", "timer", 2, config, null, onTick);
        idle(100);
        timers.cancel("p", 2);
        // Timer 2 ticks once and is cancelled, then cancelByPrefix drops its saved loops, so the
        // next handle runs all four again: 4 + 1 + 4 = 9.
        timers.cancelByPrefix("p");
        timers.handle("p", "timer", 2, config, null, onTick);
        idle(1000);
        assertEquals(4 + 1 + 4, ticks);
    }

    @Test
    public void tweenSendsEachStepAsATickAndCallsBackOnceAtTheEnd() {
        // From 0 to 250 in steps of 100 gives 100, 200 and then 250 instead of 300; each step is
        // sent as a tick, while the callback runs once, at the end.
        timers.handle("p", "timer", 1, params("name", "n", "from", 0, "to", 250, "interval", 100), null, onTick);
        idle(1000);
        assertEquals(Arrays.asList("p timerState n start", "p tick n 100", "p tick n 200", "p tick n 250",
                "p timerState n complete"), sent);
        assertEquals(1, ticks);
    }

    @Test
    public void handlingAgainAfterCompletionStartsTheTimerWithTheNewConfig() {
        // With loop 1, the timer completes after a single tick.
        timers.handle("p", "timer", 1, params("name", "a", "duration", "100", "loop", "1"), null, onTick);
        idle(500);
        assertEquals(1, ticks);
        // The completed timer runs again, here two loops under its new name.
        timers.handle("p", "timer", 1, params("name", "b", "duration", "100", "loop", "2"), null, onTick);
        idle(500);
        // One tick from a plus two from b makes 3, and the second start and complete reports carry
        // the new name b.
        assertEquals(3, ticks);
        assertEquals(Arrays.asList("p timerState a start", "p timerState a complete",
                "p timerState b start", "p timerState b complete"), sent);
    }

    @Test
    public void conditionTwoWaitsForItsEventAndRestartsAfterStopping() {
        // With condition "2" the timer does not start by itself, so 500 ms pass without a tick.
        timers.handle("p", "timer", 1, params("name", "w", "duration", "100", "condition", "2"), null, onTick);
        idle(500);
        assertEquals(0, ticks);
        // Each onEvent starts a run that ticks once within the next 100 ms; the second event
        // restarts the timer after its first run ended.
        timers.onEvent("p", 1);
        idle(100);
        assertEquals(1, ticks);
        timers.onEvent("p", 1);
        idle(100);
        assertEquals(2, ticks);
    }
}
