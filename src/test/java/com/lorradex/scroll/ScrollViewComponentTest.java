/*
 * Builds a ScrollViewComponent from a JSON template through ViewBuilder and checks how its
 * ScrollView measures, lays out and scrolls. Under UNSPECIFIED specs the view still takes the
 * component's layout size. It is then attached to an activity and laid out on the main looper. The
 * test checks that both template children share one content layout and that scrolling stops at the
 * end of the content.
 */
package com.lorradex.scroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.lorradex.callback2.SdkContext;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollViewComponentTest {

    @Test
    public void measuresToItsDeclaredSizeAndScrollsItsChildren() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewBuilder builder = new ViewBuilder(activity);
        // The two children's declared heights add up to more than the ScrollView's own height, so
        // there is content to scroll.
        ScrollViewComponent scroll = (ScrollViewComponent) builder.inflate(new Template.Node(new JSONObject(
                "{id:'s', name:'ScrollView', width:'120', height:'80', children:["
                        + "{id:'a', name:'FrameLayout', width:'match_parent', height:'60'},"
                        + "{id:'b', name:'FrameLayout', width:'match_parent', height:'60'}]}")));
        ScrollView view = (ScrollView) scroll.getView();

        // The component's declared size wins over the specs the parent offers.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        assertEquals(scroll.getLayoutWidth(), view.getMeasuredWidth());
        assertEquals(scroll.getLayoutHeight(), view.getMeasuredHeight());

        // Both children sit in the one content layout a ScrollView allows, and it scrolls to the end.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Idling the main looper runs the pending layout pass, so getHeight and getScrollY have
        // real values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, view.getChildCount());
        assertEquals(2, ((ViewGroup) view.getChildAt(0)).getChildCount());
        assertEquals(scroll.getLayoutHeight(), view.getHeight());
        // A scroll far past the end is clamped to content height minus view height; if the layout
        // heights equal the declared ones, that is 2 × 60 − 80 = 40.
        view.scrollTo(0, 10000);
        int content = 2 * scroll.findChildById("a").getLayoutHeight();
        assertEquals(content - scroll.getLayoutHeight(), view.getScrollY());
    }
}
