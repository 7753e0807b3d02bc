/*
 * Tests how TTBaseVideoActivity lays out its top bar for the video mode passed in the start
 * intent, where 1 is portrait and 2 is landscape. In portrait, with the window as tall as the
 * screen, the top bar gets top padding equal to the status bar height. The view with the
 * platform's status-bar-background id is then hidden. The main looper is idled after start so that
 * posted work has run before the checks.
 */
package com.lorradex.df;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.callback2.SdkContext;
import com.lorradex.display.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TTBaseVideoActivityTest {

    // A portrait video activity whose window covers the screen moves its top bar below the
    // status bar, and hides the status bar's background when it starts.
    @Test
    public void portraitTopBarPaddedAndStatusBarBackgroundHidden() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // EXTRA_VIDEO_MODE 1 selects the portrait layout.
        ActivityController<TTBaseVideoActivity> controller = Robolectric.buildActivity(TTBaseVideoActivity.class,
                new Intent().putExtra(TTBaseVideoActivity.EXTRA_VIDEO_MODE, 1));
        // Only create runs here, so a view with the status bar background id can be added to the
        // decor view before start, when the activity hides it.
        TTBaseVideoActivity activity = controller.create().get();
        View statusBarBackground = new View(activity);
        statusBarBackground.setId(android.R.id.statusBarBackground);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarBackground);
        controller.start().resume().visible();
        // Idling the main looper runs anything the activity posted during start and resume.
        shadowOf(Looper.getMainLooper()).idle();

        int statusBar = (int) DensityUtils.getStatusBarHeight(activity);
        assertTrue(statusBar > 0);
        // This is the precondition for the padding rule: the decor view is as tall as the screen.
        assertEquals(activity.getWindow().getDecorView().getHeight(), DensityUtils.getScreenHeight(activity));
        assertEquals(statusBar, activity.rlTopBar.getPaddingTop());
        assertEquals(View.GONE, statusBarBackground.getVisibility());
    }

    // In landscape the top bar keeps its padding.
    @Test
    public void landscapeTopBarUnchanged() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        TTBaseVideoActivity activity = Robolectric.buildActivity(TTBaseVideoActivity.class,
                new Intent().putExtra(TTBaseVideoActivity.EXTRA_VIDEO_MODE, 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.rlTopBar.getPaddingTop());
    }
}
