/*
 * Lays out grid cells inside a single scroll container, which scrolls vertically in column mode
 * and horizontally in row mode. The view holds one scroller as its only child, the scroller holds
 * contentLayout, and contentLayout holds one LinearLayout per line, with each cell wrapped in a
 * FrameLayout. setGridDirection must run before addCell, because contentLayout is only attached to
 * a scroller there. Spacings must be set before cells are added, because margins are computed in
 * addCell. Attach, detach, focus and size events are forwarded to lifecycleListener.
 */
package com.app.grid;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorradex.view.LayoutListener;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 530, 673})
public class UgenGridView extends FrameLayout {

    /** 外层滚动容器。 */
    public NestedScrollView verticalScroller;
    // Both scrollers are created lazily and kept after a direction switch, so switching back
    // reuses the earlier one.
    public HorizontalScrollView horizontalScroller;

    /** 实际存放行/格子的内容容器。 */
    public final LinearLayout contentLayout;

    /** 生命周期与尺寸监听器。 */
    public LayoutListener lifecycleListener;

    /** 行列方向。 */
    public String gridDirection = "column";
    /** 行列间距。 */
    public int horizontalSpacing;
    public int verticalSpacing;

    public UgenGridView(Context context) {
        this(context, null);
    }

    public UgenGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UgenGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // contentLayout starts detached; applyGridDirection attaches it.
        contentLayout = new LinearLayout(context);
        setClipToPadding(false);
    }

    // ========== 暴露操作 API ==========

    /** 设置生命周期监听器。 */
    public void setLifecycleListener(LayoutListener listener) {
        this.lifecycleListener = listener;
    }

    /** 设置网格填充方向。 */
    public void setGridDirection(String direction) {
        // Anything other than "row" is stored as "column", which matches the checks in addCell and
        // the line helpers.
        this.gridDirection = "row".equals(direction) ? "row" : "column";
        applyGridDirection();
    }

    /**
     * 覆盖 padding：自身 padding 清零，转而设置给内容容器。
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The outer view keeps no padding so the scroller fills it, and the inset moves inside the
        // scrolled content.
        super.setPadding(0, 0, 0, 0);
        contentLayout.setPadding(left, top, right, bottom);
    }

    /** 设置水平间距，负值按 0 处理。 */
    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = Math.max(spacing, 0);
    }

    /** 设置垂直间距，负值按 0 处理。 */
    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = Math.max(spacing, 0);
    }

    /** 清空所有网格内容。 */
    public void removeAllCells() {
        // Only the lines and cells are removed; the scroller and contentLayout stay attached.
        contentLayout.removeAllViews();
    }

    /**
     * 向网格中添加一个格子。
     * <p>
     * 纵向模式：同行的子元素横向排列
     * 横向模式：同列的子元素纵向排列
     */
    public void addCell(View child, int index, boolean col, boolean row,
                        int width, int height) {
        if (child == null) {
            return;
        }

        // 获取或创建行/列容器
        LinearLayout rowLayout = getOrCreateRow(index, row);

        // 每个格子外包一层 FrameLayout
        FrameLayout cellWrapper = new FrameLayout(getContext());

        // 格子布局参数
        LinearLayout.LayoutParams cellParams;
        cellParams = new LinearLayout.LayoutParams(width, height);
        // Example in column mode with horizontalSpacing 20: the first two cells of a line three
        // cells wide get rightMargin 20, and the last gets 0.
        if ("row".equals(gridDirection)) {
            // 横向填充模式：同列格子之间纵向间隔
            cellParams.bottomMargin = col ? 0 : verticalSpacing;
        } else {
            // 纵向填充模式：同行格子之间横向间隔
            cellParams.rightMargin = col ? 0 : horizontalSpacing;
        }

        // 将子视图从原父容器移出后放入格子容器
        child.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A view can have only one parent, and adding it while it still has one throws, so the
        // child is detached first.
        if(child.getParent() instanceof ViewGroup){
            ((ViewGroup) child.getParent()).removeView(child);
        }
        cellWrapper.addView(child);

        // 将 CELL 添加到 ROW
        rowLayout.addView(cellWrapper, cellParams);
    }

    // ========== 生命周期监听 ==========

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lifecycleListener != null) {
            lifecycleListener.onAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifecycleListener != null) {
            lifecycleListener.onDetached();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (lifecycleListener != null) {
            lifecycleListener.onFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (lifecycleListener != null) {
            // GridComponent registers as this listener and uses the call to lay out its cells
            // again.
            lifecycleListener.onLayoutChanged(w, h, oldW, oldH);
        }
    }

    // ========== 私有工具方法 ==========

    /**
     * 根据方向切换滚动布局结构。
     * <p>
     * 内容结构如下：
     * <1. 根容器内仅包含 SCROLL
     * <2. SCROLL 内仅包含 CONTENT
     * <3. CONTENT 内部包含多个 ROW，每一行包含多个 CELL
     */
    private void applyGridDirection() {

        // Switching direction changes which scroller is the only child; the other one stays cached
        // in its field.
        View activeScroller = getOrCreateActiveScrollView();

        // 确保根容器只包含当前滚动容器
        if (getChildCount() != 1 || getChildAt(0) != activeScroller) {
            removeAllViews();
            addView(activeScroller);
        }

        // 将 CONTENT 添加到 SCROLL
        ViewParent parent = contentLayout.getParent();
        // contentLayout is taken out of its previous scroller, if it has one, before it is added
        // to the new one.
        if (parent instanceof ViewGroup && parent != activeScroller) {
            ((ViewGroup) parent).removeView(contentLayout);
        }
        if (contentLayout.getParent() != activeScroller) {
            // In row mode the content wraps its width and fills the height so the columns extend
            // sideways; in column mode it fills the width and wraps its height.
            if ("row".equals(gridDirection)) {
                // 横向模式：
                horizontalScroller.addView(contentLayout,
                        new FrameLayout.LayoutParams(
                                -2, -1
                        ));
            } else {
                // 纵向模式：
                verticalScroller.addView(contentLayout,
                        new FrameLayout.LayoutParams(
                                -1, -2
                        ));
            }
        }
        // Lines are stacked across the axis of the cells inside them: in column mode the lines of
        // cells stack vertically.
        contentLayout.setOrientation("row".equals(gridDirection)
                ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /** 获取或创建当前方向需要的滚动容器。 */
    private View getOrCreateActiveScrollView() {
        if ("row".equals(gridDirection)) {
            if (horizontalScroller == null) {
                horizontalScroller = new HorizontalScrollView(getContext());
                // With fillViewport false, content narrower than the viewport is not stretched to
                // fill it.
                horizontalScroller.setFillViewport(false);
                horizontalScroller.setHorizontalScrollBarEnabled(true);
                horizontalScroller.setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return horizontalScroller;
        }

        if (verticalScroller == null) {
            verticalScroller = new ScrollContainer(getContext());
            verticalScroller.setFillViewport(false); // 不填充视口
            verticalScroller.setVerticalScrollBarEnabled(true);
            verticalScroller.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return verticalScroller;
    }

    /**
     * 获取或创建指定索引的行/列容器。
     * <p>
     * 行/列容器负责承载同一轴向的多个格子。
     */
    private LinearLayout getOrCreateRow(int index, boolean isLast) {

        View target = null;
        // Lines are matched by position in contentLayout; an index past the end creates a new
        // line, appended at the end.
        if (index >= 0 && index < contentLayout.getChildCount()) {
            target = contentLayout.getChildAt(index);
        }

        if (target instanceof LinearLayout) {
            // 已存在，调整间距
            LinearLayout row = (LinearLayout) target;
            // The params are reapplied on every call, so the last-line flag from the most recent
            // cell wins.
            applyRowLayoutParams(row, isLast);
            return row;
        }

        // 创建新行
        LinearLayout row = new LinearLayout(getContext());
        // A line runs across the scroll axis: horizontal in column mode, vertical in row mode.
        row.setOrientation("row".equals(gridDirection)
                ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        applyRowLayoutParams(row, isLast);
        contentLayout.addView(row);
        return row;
    }

    /**
     * 设置行/列容器的布局参数与间距，最后一行/列不加间距。
     */
    private void applyRowLayoutParams(LinearLayout row, boolean isLast) {

        if (row == null) {
            return;
        }

        ViewGroup.LayoutParams lp = row.getLayoutParams();
        LinearLayout.LayoutParams layoutParams;
        if (lp instanceof LinearLayout.LayoutParams) {
            layoutParams = (LinearLayout.LayoutParams) lp;
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Lines always wrap their content; the cell sizes come from addCell.
        layoutParams.width = -2;
        layoutParams.height = -2;
        if ("row".equals(gridDirection)) {
            // Row mode separates columns with a right margin and column mode separates rows with a
            // bottom margin; the last line gets neither.
            layoutParams.rightMargin = isLast ? 0 : horizontalSpacing;
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = isLast ? 0 : verticalSpacing;
            layoutParams.rightMargin = 0;
        }
        row.setLayoutParams(layoutParams);
    }

    /**
     * 纵向滚动容器。
     */
    @ClassMeta(
            value = {0, 1, 530, 531}
    )
    private static class ScrollContainer extends NestedScrollView {

        public ScrollContainer(Context context) {
            super(context);
        }
    }
}
