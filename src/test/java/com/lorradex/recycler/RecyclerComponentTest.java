/*
 * Checks the recycler component built by ViewBuilder from a template: each data entry picks a
 * child template by id, grids split the width and add row gaps, dragging to the end asks the host
 * for more, and auto scroll moves the list. show inflates the template, makes it the root, binds
 * empty data and then lays it out at 300 × 300 in an activity. Touches carry explicit times so the
 * list can measure the speed of a drag.
 */
package com.lorradex.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorradex.callback2.SdkContext;
import com.lorradex.render.Template;
import com.lorradex.render.ViewBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerComponentTest {

    private static RecyclerComponent show(Activity activity, ViewBuilder builder, String json) throws Exception {
        RecyclerComponent recycler = (RecyclerComponent) builder.inflate(new Template.Node(new JSONObject(json)));
        // The recycler must be set as root before bind, because binding starts from the root.
        builder.setRoot(recycler);
        builder.bind(new JSONObject());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(recycler.getView(), new FrameLayout.LayoutParams(300, 300));
        // Running the main looper until idle lets the list lay out its children before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    /**
     * x stays at 50 for every event; the caller picks the y value, the down time and the event
     * time.
     */
    private static void touch(View view, int action, long downTime, long time, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 50, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void itemsAreBuiltFromTheirTemplatesAndTheEndLoadsMore() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder items = new StringBuilder();
        // Ten entries that alternate between the row and tall templates.
        for (int i = 0; i < 10; i++) {
            items.append(i % 2 == 0 ? "{id:'row'}," : "{id:'tall'},");
        }
        ViewBuilder builder = new ViewBuilder(activity);
        final List<String> events = new ArrayList<>();
        builder.setHostCallback((source, name, args) -> events.add(name));
        // The trailing {id:'none'} and the bare 5 have no matching template and are left out.
        RecyclerComponent recycler = show(activity, builder, "{id:'list', name:'Recycler', height:'match_parent',"
                + " dataList:[" + items + "{id:'none'}, 5],"
                + " children:[{id:'row', name:'FrameLayout', width:'match_parent', height:'100'},"
                + " {id:'tall', name:'FrameLayout', width:'match_parent', height:'150'}]}");

        // Entries without a template are skipped; the rest get the view type of their template.
        assertEquals(10, recycler.adapter.getItemCount());
        // The view type is the template's position among the children: row 0, tall 1.
        assertEquals(0, recycler.adapter.getItemViewType(0));
        assertEquals(1, recycler.adapter.getItemViewType(1));
        RecyclerView list = (RecyclerView) recycler.getView();
        // In a 300 px list the first three items take 100 + 150 + 100 px, so three children are on
        // screen.
        assertEquals(3, list.getChildCount());
        assertEquals(recycler.children.get(0).getLayoutHeight(), list.getChildAt(0).getHeight());
        assertEquals(recycler.children.get(1).getLayoutHeight(), list.getChildAt(1).getHeight());

        // Drag to the end and let go: the list settles on its last item and asks for more.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, down, 250);
        touch(list, MotionEvent.ACTION_MOVE, down, down + 10, 200);
        // The second move jumps far past the top, which makes the drag reach the end of the list.
        touch(list, MotionEvent.ACTION_MOVE, down, down + 20, -2000);
        // The up comes 480 ms after the last move, so the list settles from where it was dragged.
        touch(list, MotionEvent.ACTION_UP, down, down + 500, -2000);
        shadowOf(Looper.getMainLooper()).idle();
        // The last child on screen is at adapter position 9, the final item.
        assertEquals(9, list.getChildAdapterPosition(
                list.getChildAt(list.getChildCount() - 1)));
        // The host callback stores each event name, and "loadMore" is among them.
        assertTrue(events.contains("loadMore"));
    }

    @Test
    public void gridColumnsShareTheGapAndRowsAreSpaced() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two columns, a 10 px column gap, an 8 px row gap and three cells, so the third cell
        // starts a second row.
        RecyclerComponent recycler = show(activity, new ViewBuilder(activity), "{id:'grid', name:'Recycler',"
                + " columns:'2', columnGap:'10', rowGap:'8', dataList:[{id:'cell'},{id:'cell'},{id:'cell'}],"
                + " children:[{id:'cell', name:'FrameLayout', width:'match_parent', height:'50'}]}");
        RecyclerView list = (RecyclerView) recycler.getView();
        int gap = recycler.columnGap;
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        View third = list.getChildAt(2);
        assertEquals(0, first.getLeft());
        // Each column gets 150 px of the 300, and half the gap is taken from each side: the first
        // cell is 145 wide and the second starts at 155.
        assertEquals(150 - gap / 2, first.getWidth());
        assertEquals(150 + gap / 2, second.getLeft());
        // The third cell starts the second row, 8 px below the bottom of the first row.
        assertEquals(first.getBottom() + recycler.rowGap, third.getTop());
    }

    @Test
    public void autoScrollMovesAListWhoseUserScrollingIsOff() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Six 100 px rows make 600 px of content in a 300 px list, so there is room to scroll.
        RecyclerComponent recycler = show(activity, new ViewBuilder(activity), "{id:'list', name:'Recycler',"
                + " height:'match_parent', autoScroll:'true', scrollEnabled:'false',"
                + " dataList:[{id:'row'},{id:'row'},{id:'row'},{id:'row'},{id:'row'},{id:'row'}],"
                + " children:[{id:'row', name:'FrameLayout', width:'match_parent', height:'100'}]}");
        RecyclerView list = (RecyclerView) recycler.getView();
        // Advancing the main looper by 500 ms runs the auto-scroll steps queued in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Auto scroll still steps the list forward even though user scrolling is disabled.
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }
}
