/*
 * Checks that ShakeButton runs its rotation animator only while attached: attaching starts the
 * animator held in ofFloat, detaching stops it and clears the field, and attaching again builds a
 * new one. setUp puts an empty FrameLayout into a Robolectric activity, drains the main looper and
 * pauses the shadow choreographer, so idle(ms), which advances the main looper's clock, is what
 * drives each animation frame.
 */
package com.lorradex.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lorradex.callback2.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShakeButtonTest {

    private FrameLayout root;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Frames follow the test clock instead of running ahead on their own.
        ShadowChoreographer.setPaused(true);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void wobblesWhileAttachedAndStopsWhenDetached() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ShakeButton button = new ShakeButton(SdkContext.getContext());

        root.addView(button);
        ValueAnimator animator = button.ofFloat;
        assertTrue(animator.isRunning());
        idle(65); // first frame: the cycle starts at fraction 0
        assertEquals(6f, button.getRotation(), 0.01f);
        for (int frame = 0; frame < 10; frame++) {
            idle(65); // half of the 1300 ms cycle in ten frames
        }
        // Ten more 65 ms frames cover 650 ms, half of the 1300 ms cycle, where the rotation is
        // expected within 0.1 of -3 degrees.
        assertEquals(-3f, button.getRotation(), 0.1f);

        root.removeView(button);
        assertNull(button.ofFloat);
        assertFalse(animator.isRunning());
        // The rotation must not change over 400 ms of idling, so no frame callback may still be
        // moving the view after it is detached.
        float stopped = button.getRotation();
        idle(400);
        assertEquals(stopped, button.getRotation(), 0f);

        root.addView(button);
        // Attaching again creates a fresh animator instead of restarting the stopped one.
        assertNotSame(animator, button.ofFloat);
        assertTrue(button.ofFloat.isRunning());
    }
}
