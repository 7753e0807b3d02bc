/*
 * Drives four touch gestures directly through their handle methods with synthetic MotionEvents
 * under Robolectric, counting every callback fired. Each call names a page, a scenario, an id, an
 * options map and the touch, so a press and its release must share the same page and id to form
 * one gesture. Timed gestures run off the main looper, whose clock the tests advance by hand, and
 * cancel calls drop pending presses.
 */
package com.lorradex.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.lorradex.callback2.SdkContext;
import com.lorradex.trigger2.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    /**
     * JUnit builds a fresh test instance for each method, so the count starts at zero in each
     * test.
     */
    private final Count fired = new Count();

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts trigger and result callbacks alike, so a test sees every fire whichever path a
     * gesture takes.
     */
    private static final class Count implements Callback {
        int n;

        @Override
        public void onTrigger() {
            n++;
        }

        @Override
        public void onResult(Map<String, Object> data) {
            n++;
        }
    }

    /**
     * Wraps one event, timestamped at 0, as a one-element array under the key args.
     */
    private static Map<String, Object> touch(int action, float x, float y) {
        Map<String, Object> args = new HashMap<>();
        args.put("args", new Object[]{MotionEvent.obtain(0, 0, action, x, y, 0)});
        return args;
    }

    /**
     * Takes alternating keys and values; an odd count would index past the end.
     */
    private static Map<String, Object> options(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward and runs every post that falls due in that span,
        // which is how the timed gestures fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tapFiresOnAReleaseWithinFifteenPixelsOnEachAxis() {
        TapGesture tap = new TapGesture();
        assertTrue(tap.acceptsScenario("tap"));
        tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_DOWN, 100, 100), fired);
        // The release lands 10 px right and 14 px down, both under 15.
        assertTrue(tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_UP, 110, 114), fired));
        assertEquals(1, fired.n);
        // A second release of the same press does not fire again.
        tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_UP, 110, 114), fired);
        assertEquals(1, fired.n);

        tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_DOWN, 100, 100), fired);
        // A 15 px drift on one axis is already too far.
        assertFalse(tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_UP, 100, 115), fired));
        tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_DOWN, 100, 100), fired);
        // Moving 30 px away spoils the press even though the release comes back to the start.
        tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_MOVE, 130, 100), fired);
        assertFalse(tap.handle("page", "tap", 1, null, touch(MotionEvent.ACTION_UP, 100, 100), fired));
        assertEquals(1, fired.n);
    }

    @Test
    public void longTapFiresOnceTheHoldLastsItsDurationWithoutMoving() {
        LongTapGesture longTap = new LongTapGesture();
        Map<String, Object> opts = options("duration", "300");
        longTap.handle("page", "longTap", 1, opts, touch(MotionEvent.ACTION_DOWN, 50, 50), fired);
        // At 299 ms the 300 ms hold is one millisecond short; the next idle reaches it.
        idle(299);
        assertEquals(0, fired.n);
        idle(1);
        assertEquals(1, fired.n);
        longTap.handle("page", "longTap", 1, opts, touch(MotionEvent.ACTION_UP, 50, 50), fired);

        // Released early, moved away, or cancelled: none of these fire.
        longTap.handle("page", "longTap", 1, opts, touch(MotionEvent.ACTION_DOWN, 50, 50), fired);
        idle(100);
        longTap.handle("page", "longTap", 1, opts, touch(MotionEvent.ACTION_UP, 50, 50), fired);
        longTap.handle("page", "longTap", 1, opts, touch(MotionEvent.ACTION_DOWN, 50, 50), fired);
        // A 20 px move cancels the hold, so the later 400 ms of idling fires nothing.
        longTap.handle("page", "longTap", 1, opts, touch(MotionEvent.ACTION_MOVE, 50, 70), fired);
        idle(400);
        // A press under a second id is then dropped by cancelling every state under the page
        // prefix, which also leaves the state map empty.
        longTap.handle("page", "longTap", 2, opts, touch(MotionEvent.ACTION_DOWN, 50, 50), fired);
        longTap.cancelByPrefix("page");
        idle(400);
        assertEquals(1, fired.n);
        assertTrue(longTap.longTapStates.isEmpty());
    }

    @Test
    public void touchEndFiresOnlyOnAReleaseAfterTheDelay() {
        TouchEndGesture touchEnd = new TouchEndGesture();
        // The delay is given as a number here, while the other options are strings.
        Map<String, Object> opts = options("delay", 200);
        touchEnd.handle("page", "touchEnd", 1, opts, touch(MotionEvent.ACTION_DOWN, 0, 0), fired);
        idle(100);
        // Released 100 ms after the press, short of the 200 ms delay.
        assertFalse(touchEnd.handle("page", "touchEnd", 1, opts, touch(MotionEvent.ACTION_UP, 0, 0), fired));
        touchEnd.handle("page", "touchEnd", 1, opts, touch(MotionEvent.ACTION_DOWN, 0, 0), fired);
        idle(200);
        assertTrue(touchEnd.handle("page", "touchEnd", 1, opts, touch(MotionEvent.ACTION_UP, 0, 0), fired));
        assertEquals(1, fired.n);

        touchEnd.handle("page", "touchEnd", 1, opts, touch(MotionEvent.ACTION_DOWN, 0, 0), fired);
        // Cancelling page and id 1 forgets this press, so the release after 300 ms counts for
        // nothing.
        touchEnd.cancel("page", 1);
        idle(300);
        touchEnd.handle("page", "touchEnd", 1, opts, touch(MotionEvent.ACTION_UP, 0, 0), fired);
        assertEquals(1, fired.n);
    }

    @Test
    public void slideFiresInItsDirectionWithinItsFrequency() {
        SlideGesture slide = new SlideGesture();
        Map<String, Object> up = options("direction", "up", "distance", "50", "frequency", "2");
        slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_DOWN, 100, 300), fired);
        // An upward move of 100 px, beyond the 50 px distance.
        assertTrue(slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_UP, 100, 200), fired));
        assertEquals(1, fired.n);
        // Downwards or too short: no slide.
        slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_DOWN, 100, 200), fired);
        assertFalse(slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_UP, 100, 300), fired));
        slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_DOWN, 100, 300), fired);
        // Only 40 px up, short of 50.
        assertFalse(slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_UP, 100, 260), fired));
        // The second slide spends the frequency; a third one is refused.
        slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_DOWN, 100, 300), fired);
        slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_UP, 100, 100), fired);
        slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_DOWN, 100, 300), fired);
        assertFalse(slide.handle("page", "slide", 1, up, touch(MotionEvent.ACTION_UP, 100, 100), fired));
        assertEquals(2, fired.n);

        // ignoreUp fires during the move, once per gesture.
        Map<String, Object> moving = options("direction", "right", "distance", "30", "ignoreUp", "1");
        // The first move covers 40 px, past the 30 px distance, and fires; the move to 90 px
        // belongs to the same gesture and does not.
        slide.handle("page", "slide", 2, moving, touch(MotionEvent.ACTION_DOWN, 0, 0), fired);
        slide.handle("page", "slide", 2, moving, touch(MotionEvent.ACTION_MOVE, 40, 0), fired);
        slide.handle("page", "slide", 2, moving, touch(MotionEvent.ACTION_MOVE, 90, 0), fired);
        assertEquals(3, fired.n);
    }

    @Test
    public void leftSlideOfExactlyTheDistanceFiresLikeARightOne() {
        SlideGesture slide = new SlideGesture();
        // A 50 px slide fires for a distance of 50 whether it goes right or left.
        Map<String, Object> right = options("direction", "right", "distance", "50");
        slide.handle("page", "slide", 1, right, touch(MotionEvent.ACTION_DOWN, 100, 100), fired);
        assertTrue(slide.handle("page", "slide", 1, right, touch(MotionEvent.ACTION_UP, 150, 100), fired));
        Map<String, Object> left = options("direction", "left", "distance", "50");
        slide.handle("page", "slide", 2, left, touch(MotionEvent.ACTION_DOWN, 100, 100), fired);
        // 50 px left, from 100 to 50, counts the same as the right slide.
        assertTrue(slide.handle("page", "slide", 2, left, touch(MotionEvent.ACTION_UP, 50, 100), fired));
        assertEquals(2, fired.n);
    }
}
