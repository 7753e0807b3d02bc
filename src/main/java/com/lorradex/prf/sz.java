package com.lorradex.prf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager.
 */
public class sz extends StaggeredGridLayoutManager implements RecyclerView.rv {

    public sz(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /** getItemCount */
    @Override
    public int lh() {
        return getItemCount();
    }

    /** findLastVisibleItemPositions */
    public int[] n(int[] into) {
        return findLastVisibleItemPositions(into);
    }

    @Override
    public android.support.v7.widget.RecyclerView.LayoutParams generateDefaultLayoutParams() {
        if (getOrientation() == HORIZONTAL) {
            return new qg(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new qg(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public android.support.v7.widget.RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new qg(c, attrs);
    }

    @Override
    public android.support.v7.widget.RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new qg((ViewGroup.MarginLayoutParams) lp);
        }
        return new qg(lp);
    }

    /** LayoutParams */
    public static class qg extends StaggeredGridLayoutManager.LayoutParams implements RecyclerView.tj {
        public qg(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public qg(int width, int height) {
            super(width, height);
        }

        public qg(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public qg(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** getSpanIndex */
        public int qg() {
            return getSpanIndex();
        }
    }
}
