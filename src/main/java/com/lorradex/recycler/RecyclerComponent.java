/*
 * Wraps a RecyclerView as a template-driven group: child components are not shown directly but
 * registered as row templates keyed by node id. Each entry of the dataList attribute picks a
 * template through its "id" field. setAttribute collects layout, scrolling and gap settings, and
 * mount then runs its setup once. It builds the adapter, layout manager, spacing decoration and a
 * LoadMoreListener that fires a "loadMore" event, loads the initial rows and optionally starts
 * auto-scrolling, so attributes and children must be set before mount. release stops
 * auto-scrolling and removes the touch and scroll listeners.
 */
package com.lorradex.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorradex.meta.ClassMeta;
import com.lorradex.view.BaseGroup;
import com.lorradex.view.BaseView;
import com.lorradex.model.DataItem;
import com.lorradex.render.Template;
import com.lorradex.util.DimensionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <Manifest>
 * <recycler id="todoList" left="0" top="0" width="100%" height="100%"
 * direction="vertical" showScrollBar="true" bounce="true" scrollEnabled="true" autoScroll="false" autoScrollSpeed="50"
 * columns="1" columnGap="0" rowGap="0" layoutMode="grid">
 * <taskItem />
 * <taskItemB />
 * </recycler>
 * <taskItem id="taskIntem0" />
 * <taskItemB id="taskItemB0" />
 * </Manifest>
 *
 * <JSON> <attribute>
 * <attr key="direction" value-type="string">vertical</attr>
 * <attr key="showScrollBar" value-type="boolean">true</attr>
 * <attr key="bounce" value-type="boolean">true</attr>
 * <attr key="scrollEnabled" value-type="boolean">true</attr>
 * <attr key="autoScroll" value-type="boolean">false</attr>
 * <attr key="autoScrollSpeed" value-type="number">50</attr>
 * <attr key="columns" value-type="number">1</attr>
 * <attr key="columnGap" value-type="number">0</attr>
 * <attr key="rowGap" value-type="number">0</attr>
 * </attribute>
 * </JSON>
 */
@ClassMeta(value = {0, 1, 1008, 19})
public class RecyclerComponent extends BaseGroup<RecyclerView> {

    // 0 水平，1 垂直
    public int orientation = 1;
    public boolean showScrollBar = false;
    public boolean bounces = true;
    public boolean scrollEnabled = true;
    public boolean autoScroll = false;
    public float autoScrollSpeed = 50f;
    // When true, a touch down on the list stops auto-scrolling.
    public boolean stopOnInteraction = true;

    // columns above 1 selects a grid, and a layoutMode of "waterfall" then picks a staggered grid
    // instead.
    public int columns = 1;
    public int columnGap = 0;
    public int rowGap = 0;
    public String layoutMode = "grid";

    public JSONArray dataList;

    // Row templates by node id, filled by addChild and handed to the adapter in mount.
    public final Map<String, Template.Node> itemMap = new HashMap<>();

    // Created once by mount; a non-null adapter makes later mount calls skip setup.
    public RecyclerAdapter adapter;
    // 控制自动滚动
    public boolean autoScrolling = false;
    // 保存 Runnable，便于移除
    public Runnable autoScrollRunnable;
    // 保存 TouchListener，便于移除
    public RecyclerView.OnItemTouchListener touchListener;

    public RecyclerComponent(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        return new RecyclerView(context);
    }

    @Override
    public void setAttribute(String key, String val) {
        super.setAttribute(key, val);
        switch (key) {
            case "direction":
                // Any value other than "horizontal", including null, gives vertical; 0 and 1 match
                // the layout managers' HORIZONTAL and VERTICAL constants.
                this.orientation = TextUtils.equals("horizontal", val) ? 0 : 1;
                return;
            case "showScrollBar":
                this.showScrollBar = Boolean.parseBoolean(val);
                return;
            case "bounce":
            case "bounces":
                // An empty or missing value counts as true, while a non-empty value other than
                // "true" in any case gives false.
                this.bounces = TextUtils.isEmpty(val) || Boolean.parseBoolean(val);
                return;
            case "scrollEnabled":
                this.scrollEnabled = TextUtils.isEmpty(val) || Boolean.parseBoolean(val);
                return;
            case "autoScroll":
                this.autoScroll = Boolean.parseBoolean(val);
                return;
            case "autoScrollSpeed":
                // Unparsable, zero or negative speeds fall back to 50, and the result is converted
                // from dp to pixels per second.
                float speed = parseFloatOr(val, 50f);
                this.autoScrollSpeed = DimensionUtils.dpToPx(context, speed > 0 ? speed : 50f);
                return;
            case "stopOnInteraction":
                this.stopOnInteraction = TextUtils.isEmpty(val) || Boolean.parseBoolean(val);
                return;
            case "columns":
                // Zero and negatives are rejected as well, so "0" and "abc" both give 1 column.
                this.columns = parseIntOr(val, 1);
                return;
            case "columnGap":
                // Gaps are given in dp and truncated to whole pixels.
                this.columnGap = (int) DimensionUtils.dpToPx(context, parseFloatOr(val, 0f));
                return;
            case "rowGap":
                this.rowGap = (int) DimensionUtils.dpToPx(context, parseFloatOr(val, 0f));
                return;
            case "layoutMode":
                this.layoutMode = TextUtils.isEmpty(val) ? "grid" : val;
                return;
            case "dataList":
                this.dataList = com.lorradex.util.JsonUtils.parseArray(val, (JSONArray) null);
                return;
            default:
                break;
        }
    }

    // Returns d for null, unparsable or non-positive input: "3" gives 3, but "-2" gives d.
    private int parseIntOr(String v, int d) {
        try {
            int x = Integer.parseInt(v);
            return x > 0 ? x : d;
        } catch (Throwable t) {
            return d;
        }
    }

    // Returns d only when parsing fails, including on null; negative values pass through.
    private float parseFloatOr(String v, float d) {
        try {
            return Float.parseFloat(v);
        } catch (Throwable t) {
            return d;
        }
    }

    // Children without a node or node id are dropped. A repeated id replaces the earlier template
    // in itemMap, while the child list keeps both.
    @Override
    public void addChild(BaseView v) {
        if (v == null || v.getNode() == null) {
            return;
        }
        String id = v.getNode().getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        children.add(v);
        itemMap.put(id, v.getNode());
    }

    @Override
    public void addChild(BaseView v, ViewGroup.LayoutParams aop) {
        // The layout params are discarded, since children serve only as templates.
        addChild(v);
    }

    // Keeps only entries that are JSON objects with a non-empty "id" naming a known template, so
    // no row is created without a template.
    private List<DataItem> buildItems() {
        List<DataItem> items = new ArrayList<>();
        if (dataList == null) {
            return items;
        }
        for (int i = 0; i < dataList.length(); i++) {
            JSONObject obj = dataList.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String id = obj.optString("id", null);
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (!itemMap.containsKey(id)) {
                continue;
            }
            items.add(new DataItem(obj, id));
        }
        return items;
    }

    @Override
    public void mount() {
        super.mount();
        if (adapter != null) {
            return;
        }

        RecyclerView recyclerView = (RecyclerView) this.view;

        adapter = new RecyclerAdapter(context, renderer);
        adapter.setHostCallback(hostCallback);
        adapter.setDataCallback(dataCallback);
        // itemMap must already hold every template here, because the adapter derives its view
        // types from it at this call.
        adapter.setItemMap(itemMap);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        if (showScrollBar) {
            initScrollbars(recyclerView);
        }

        recyclerView.setVerticalScrollBarEnabled(showScrollBar && orientation == 1);
        recyclerView.setHorizontalScrollBarEnabled(showScrollBar && orientation == 0);

        // Freezing the layout is how scrollEnabled false takes effect.
        recyclerView.setLayoutFrozen(!scrollEnabled);
        recyclerView.setOverScrollMode(bounces ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);

        // The decoration is added only when a gap is positive; with one column, only rowGap has
        // any effect.
        if (columnGap > 0 || rowGap > 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(columns, orientation, columnGap, rowGap));
        }

        recyclerView.addOnScrollListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                RecyclerComponent.this.fireEvent("loadMore", new Object[0]);
            }
        });

        adapter.appendItems(buildItems());

        if (autoScroll) {
            startAutoScroll(recyclerView);
        }

    }

    private void initScrollbars(RecyclerView v) {
        TypedArray a = null;
        try {
            // The TypedArray is recycled in finally whether or not the reflective call succeeds.
            a = context.obtainStyledAttributes(new int[]{android.R.attr.scrollbars});
            // View.initializeScrollbars 是 framework 非公开 API，需要反射调用
            Method m = View.class.getDeclaredMethod("initializeScrollbars", TypedArray.class);
            m.setAccessible(true);
            m.invoke(v, a);
            v.setScrollbarFadingEnabled(true);
        } catch (Throwable ignore) {
            // 反射失败时忽略
            ignore.getMessage();
        } finally {
            if (a != null) a.recycle();
        }
    }

    private void startAutoScroll(RecyclerView recyclerView) {
        // Guards against a second concurrent loop and a non-positive speed.
        if (autoScrolling || autoScrollSpeed <= 0) {
            return;
        }
        autoScrolling = true;
        // Speed is in pixels per second and ticks come 16 ms apart, so 150 px/s gives round(2.4) =
        // 2 px per tick, while 30 px/s, which rounds to 0, still moves 1 px.
        final int stepPx = Math.max(1,
                Math.round(autoScrollSpeed * 16f / 1000f) // 16ms 一帧
        );
        if (stopOnInteraction) {
            // Any earlier touch listener is removed first, so repeated starts leave only one.
            if (touchListener != null) {
                recyclerView.removeOnItemTouchListener(touchListener);
            }
            touchListener = new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        stopAutoScroll(recyclerView);
                    }
                    // Returning false never intercepts, so the touch still reaches the rows and
                    // normal scrolling.
                    return false;
                }
            };
            recyclerView.addOnItemTouchListener(touchListener);
        }
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // stopAutoScroll clears this flag, so a tick that already ran out of the queue
                // does nothing.
                if (!autoScrolling) {
                    return;
                }
                // 没法再滚动就自动停
                if (orientation == 0) {
                    if (!recyclerView.canScrollHorizontally(1)) {
                        stopAutoScroll(recyclerView);
                        return;
                    }
                    scrollStep(recyclerView, stepPx, 0);
                } else {
                    if (!recyclerView.canScrollVertically(1)) {
                        stopAutoScroll(recyclerView);
                        return;
                    }
                    scrollStep(recyclerView, 0, stepPx);
                }
                // Reposting itself every 16 ms keeps the loop going until the end is reached or it
                // is stopped.
                recyclerView.postDelayed(this, 16);
            }
        };
        recyclerView.postDelayed(autoScrollRunnable, 16);
    }

    private void stopAutoScroll(RecyclerView rv) {
        // Clearing the flag and removing the queued Runnable together halt the loop whichever
        // happens first.
        autoScrolling = false;
        if (rv != null && autoScrollRunnable != null) {
            rv.removeCallbacks(autoScrollRunnable);
        }
    }

    // A frozen layout ignores scrollBy, so the freeze is lifted only for this one step.
    private void scrollStep(RecyclerView rv, int dx, int dy) {
        rv.setLayoutFrozen(false);
        rv.scrollBy(dx, dy);
        rv.setLayoutFrozen(!scrollEnabled);
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        // One column or fewer gives a linear list; otherwise "waterfall" gives a staggered grid
        // and any other layoutMode a regular grid.
        if (columns <= 1) {
            return new LinearLayoutManager(context, orientation, false);
        }
        if (TextUtils.equals("waterfall", layoutMode)) {
            return new StaggeredGridLayoutManager(columns, orientation);
        }
        return new GridLayoutManager(context, columns, orientation, false);
    }

    @Override
    public void release() {
        // Clearing all scroll listeners also removes the LoadMoreListener added in mount.
        super.release();
        if (this.view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) this.view;
            stopAutoScroll(recyclerView);
            if (touchListener != null) {
                recyclerView.removeOnItemTouchListener(touchListener);
                touchListener = null;
            }
            recyclerView.clearOnScrollListeners();
        }
    }
}
