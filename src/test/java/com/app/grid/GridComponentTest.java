/*
 * Checks that a grid component built from a JSON template puts one cell per data item into lines
 * of the configured count, sizes those cells, and evaluates each cell's visibility expression
 * against its own item. Each test follows the same steps: init SdkContext, inflate the template
 * through ViewBuilder, make the grid the root, and bind an empty object. It then attaches the view
 * to an activity and drains the main looper, so that layout has run before any size is read.
 */
package com.app.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class GridComponentTest {

    /**
     * The seven items in three columns fill rows of 3, 3 and 1. Item index 4 is the only one with
     * hide:1; filling row by row puts it at row 1, column 1 (1 × 3 + 1 = 4), so that cell's child
     * should be gone.
     */
    private static final String GRID = "{id:'grid', name:'Grid', width:'300', height:'200', columns:'3',"
            + " dataList:[{},{},{},{},{hide:1},{},{}],"
            + " children:[{id:'cell', name:'FrameLayout', width:'match_parent', height:'50',"
            + " visibility:\"${hide == 1 ? 'gone' : 'visible'}\"}]}";

    /**
     * Lays the grid out at its own layout width and height, then idles the main looper so posted
     * layout work has run before the caller reads widths and heights.
     */
    private GridComponent show(Activity activity, GridComponent grid) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(grid.getView(), new FrameLayout.LayoutParams(grid.getLayoutWidth(), grid.getLayoutHeight()));
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /**
     * contentLayout holds one group per line, and each of those holds one group per cell. This
     * returns the cell at (row, col) and throws if either child is missing or is not a group.
     */
    private static ViewGroup cellContent(GridComponent grid, int row, int col) {
        ViewGroup line = (ViewGroup) ((UgenGridView) grid.getView()).contentLayout.getChildAt(row);
        return (ViewGroup) line.getChildAt(col);
    }

    @Test
    public void oneCellPerItemInRowsOfTheColumnCount() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewBuilder builder = new ViewBuilder(activity);
        GridComponent grid = (GridComponent) builder.inflate(new Template.Node(new JSONObject(GRID)));
        builder.setRoot(grid);
        builder.bind(new JSONObject());
        show(activity, grid);

        UgenGridView view = ((UgenGridView) grid.getView());
        // Seven items over three columns need ceil(7 / 3) = 3 rows, and the last row holds 7 − 6 =
        // 1 cell.
        assertEquals(3, view.contentLayout.getChildCount());
        assertEquals(3, ((ViewGroup) view.contentLayout.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) view.contentLayout.getChildAt(2)).getChildCount());
        // Each cell takes a third of the width and the template's height, and gets its own item.
        View cell = cellContent(grid, 0, 0);
        // The cell width is the integer division of the grid's layout width by the column count,
        // and the cell height comes from the template's cell height.
        assertEquals(grid.getLayoutWidth() / 3, cell.getWidth());
        assertEquals(grid.cellHeight, cell.getHeight());
        assertEquals(View.GONE, cellContent(grid, 1, 1).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, cellContent(grid, 1, 0).getChildAt(0).getVisibility());
    }

    @Test
    public void nonPositiveCountsFallBackToThreeWithoutDividingByZero() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewBuilder builder = new ViewBuilder(activity);
        GridComponent grid = (GridComponent) builder.inflate(new Template.Node(new JSONObject(GRID)));
        builder.setRoot(grid);
        // The column count is zeroed after inflating but before binding. The asserts below expect
        // three rows and a one-third width, as if the count were 3, with no division by zero.
        grid.columnCount = 0;
        builder.bind(new JSONObject());
        show(activity, grid);

        assertEquals(3, ((UgenGridView) grid.getView()).contentLayout.getChildCount());
        assertEquals(grid.getLayoutWidth() / 3, cellContent(grid, 0, 0).getWidth());

        // In row mode the rows are the line count and the cells get the template's width.
        grid.setAttribute("gridDirection", "row");
        // A negative row count also falls back to 3. With 7 items over 3 lines, the first line
        // holds 3 cells, each 40 wide and a third of the grid's height tall.
        grid.rowCount = -1;
        grid.cellWidth = 40;
        // bindData rebuilds the lines from the changed attributes, and idling the looper lets them
        // lay out before their sizes are checked.
        grid.bindData();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup firstLine = (ViewGroup) ((UgenGridView) grid.getView()).contentLayout.getChildAt(0);
        assertEquals(3, firstLine.getChildCount());
        assertEquals(40, firstLine.getChildAt(0).getWidth());
        assertEquals(grid.getLayoutHeight() / 3, firstLine.getChildAt(0).getHeight());
    }
}
