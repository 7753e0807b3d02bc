/*
 * Checks the touch-driven progress bar alone and as a component built from a template. Touch
 * events map an x position across the width between the horizontal insets onto a value from 0 to
 * 1. The listener hears every touch change with fromUser true while the bar is interactive. A
 * value set in code is clamped and is not reported.
 */
package com.lorradex.progress;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorradex.callback2.SdkContext;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UGProgressBarViewTest {

    /**
     * Sends one event at y = 5 with the down time and event time both set to now, and recycles it
     * after dispatch.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void componentAppliesItsAttributesToTheBar() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // org.json accepts the unquoted keys and single-quoted values of the template.
        ProgressBarComponent component = (ProgressBarComponent) new ViewBuilder(SdkContext.getContext())
                .inflate(new Template.Node(new JSONObject(
                        "{id:'p', name:'ProgressBar', width:'200', height:'20', progress:'0.4',"
                                + " interactive:'true', fill_color:'#00FF00'}")));
        UGProgressBarView bar = (UGProgressBarView) component.getView();
        assertEquals(0.4f, bar.getProgress(), 1e-6f);
        // "#00FF00" has no alpha part and is read as fully opaque.
        assertEquals(0xFF00FF00, component.fillColor);
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 20);
        // With no inset, x = 150 across a 200 px bar gives 150 / 200 = 0.75.
        touch(bar, MotionEvent.ACTION_DOWN, 150);
        assertEquals(0.75f, bar.getProgress(), 1e-6f);
    }

    @Test
    public void progressSetByTouchIsReported() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        UGProgressBarView bar = new UGProgressBarView(SdkContext.getContext());
        // With an inset of 10 on a 210 px bar the track runs from 10 to 200, which is 190 px wide.
        bar.setHorizontalInset(10);
        bar.measure(View.MeasureSpec.makeMeasureSpec(210, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 210, 20);
        final List<String> reports = new ArrayList<>();
        bar.setOnProgressChangeListener((progress, fromUser) -> reports.add(progress + "/" + fromUser));

        // Not interactive: touches change nothing.
        touch(bar, MotionEvent.ACTION_DOWN, 105);
        assertEquals(0f, bar.getProgress(), 0f);

        bar.setInteractive(true);
        touch(bar, MotionEvent.ACTION_DOWN, 105);
        // 105 gives (105 − 10) / 190 = 0.5, and 400 lies past the end, so it clamps to 1.0.
        touch(bar, MotionEvent.ACTION_MOVE, 400);
        // (57.5 − 10) / 190 = 0.25.
        touch(bar, MotionEvent.ACTION_UP, 57.5f);
        assertEquals(0.25f, bar.getProgress(), 1e-6f);
        // One report per touch event once interactive: down, move and up.
        assertEquals(3, reports.size());
        assertEquals("0.5/true", reports.get(0));
        assertEquals("1.0/true", reports.get(1));
        assertEquals("0.25/true", reports.get(2));

        // Set in code, progress is clamped and not reported as a touch.
        bar.setProgress(2f);
        // 2 clamps to 1, and the report count stays at 3.
        assertEquals(1f, bar.getProgress(), 0f);
        assertEquals(3, reports.size());
    }
}
