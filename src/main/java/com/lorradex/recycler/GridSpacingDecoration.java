/*
 * Spreads a column gap evenly across the cells of a grid or staggered RecyclerView and puts a row
 * gap before every row except the first. getItemOffsets finds each child's span with getSpanIndex,
 * then splits the column gap between that cell's two cross-axis sides. The axes swap when
 * orientation is 0.
 */
package com.lorradex.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 1008, 5})
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing; // 列间距
    public final int edgeSpacing; // 行间距
    public final int spanCount;
    public final int orientation;

    // Span count is raised to at least 1 and both gaps to at least 0, so getItemOffsets never
    // divides by zero or produces negative insets.
    public GridSpacingDecoration(int spanCount, int orientation, int spacing, int edgeSpacing) {
        this.spanCount = Math.max(1, spanCount);
        this.orientation = orientation;
        this.spacing = Math.max(0, spacing);
        this.edgeSpacing = Math.max(0, edgeSpacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        int span = getSpanIndex(view, pos);
        boolean isFirstRow = pos < spanCount;

        // With 3 spans and spacing 30, spans 0, 1 and 2 get 0/20, 10/10 and 20/0, so every cell
        // loses 20 and each gap between neighbours adds up to 30.
        int leftOrTop = span * spacing / spanCount;
        int rightOrBottom = spacing - (span + 1) * spacing / spanCount;

        if (orientation != 0) {
            outRect.left = leftOrTop;
            outRect.right = rightOrBottom;
            // 首行之后的每一行都留出行间距
            if (!isFirstRow) {
                outRect.top = edgeSpacing;
            }
        } else {
            outRect.top = leftOrTop;
            outRect.bottom = rightOrBottom;
            if (!isFirstRow) {
                outRect.left = edgeSpacing;
            }
        }
    }

    // A staggered grid reports the span each item actually landed in; other layouts assume items
    // fill spans in order.
    private int getSpanIndex(View view, int pos) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex();
        }
        return pos % spanCount;
    }
}
