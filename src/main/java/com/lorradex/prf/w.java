package com.lorradex.prf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import android.support.v7.widget.GridLayoutManager;

/**
 * LinearLayoutManager. It is the support library's GridLayoutManager with one span, so the
 * grid manager l can extend it as the grid extends the linear one in the support library.
 */
public class w extends GridLayoutManager implements RecyclerView.rv {

    public w(Context context, int orientation, boolean reverseLayout) {
        this(context, 1, orientation, reverseLayout);
    }

    public w(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /** getItemCount */
    @Override
    public int lh() {
        return getItemCount();
    }

    /** findLastVisibleItemPosition */
    public int oa() {
        return findLastVisibleItemPosition();
    }

    @Override
    public android.support.v7.widget.RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new Params(getOrientation() == HORIZONTAL ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT,
                getOrientation() == VERTICAL ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public android.support.v7.widget.RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new Params(c, attrs);
    }

    @Override
    public android.support.v7.widget.RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new Params((ViewGroup.MarginLayoutParams) lp);
        }
        return new Params(lp);
    }

    /** The item layout params of w and l. */
    public static class Params extends GridLayoutManager.LayoutParams implements RecyclerView.tj {
        public Params(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public Params(int width, int height) {
            super(width, height);
        }

        public Params(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public Params(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
