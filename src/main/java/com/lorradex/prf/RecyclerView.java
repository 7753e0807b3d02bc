package com.lorradex.prf;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The support library's RecyclerView under the short names this code base calls it by.
 * <p>
 * The real RecyclerView fills this frame and does all the work; the nested types hand its
 * callbacks on to the short-named methods.
 */
public class RecyclerView extends FrameLayout {

    /** The support library's RecyclerView inside this frame. */
    public final android.support.v7.widget.RecyclerView inner;
    public rv layoutManager;

    public RecyclerView(Context context) {
        super(context);
        inner = new android.support.v7.widget.RecyclerView(context);
        addView(inner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The frame around a support RecyclerView that this class made, or null. */
    static RecyclerView of(android.support.v7.widget.RecyclerView real) {
        return real != null && real.getParent() instanceof RecyclerView
                ? (RecyclerView) real.getParent() : null;
    }

    public void setLayoutManager(rv manager) {
        layoutManager = manager;
        inner.setLayoutManager((android.support.v7.widget.RecyclerView.LayoutManager) manager);
    }

    public rv getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(n<?> adapter) {
        inner.setAdapter(adapter);
    }

    @SuppressWarnings("deprecation")
    public void setLayoutFrozen(boolean frozen) {
        inner.setLayoutFrozen(frozen);
    }

    /** addItemDecoration */
    public void n(fs decoration) {
        inner.addItemDecoration(decoration);
    }

    /** addOnScrollListener */
    public void n(sz listener) {
        inner.addOnScrollListener(listener);
    }

    /** addOnItemTouchListener */
    public void n(oa listener) {
        inner.addOnItemTouchListener(listener);
    }

    /** removeOnItemTouchListener */
    public void qg(oa listener) {
        inner.removeOnItemTouchListener(listener);
    }

    /** getChildAdapterPosition */
    public int w(View child) {
        return inner.getChildAdapterPosition(child);
    }

    /** clearOnScrollListeners */
    public void q() {
        inner.clearOnScrollListeners();
    }

    // The frame's scrolling is the inner list's. The view constructor calls some of these
    // before inner is set.

    @Override
    public boolean canScrollVertically(int direction) {
        return inner.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return inner.canScrollHorizontally(direction);
    }

    @Override
    public void scrollBy(int x, int y) {
        inner.scrollBy(x, y);
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        if (inner != null) {
            inner.setOverScrollMode(overScrollMode);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (inner != null) {
            inner.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (inner != null) {
            inner.setHorizontalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setScrollbarFadingEnabled(boolean enabled) {
        super.setScrollbarFadingEnabled(enabled);
        if (inner != null) {
            inner.setScrollbarFadingEnabled(enabled);
        }
    }

    /** LayoutManager: the layout managers w, l and sz. */
    public interface rv {
        /** getItemCount */
        int lh();
    }

    /** LayoutParams: the item layout params the layout managers make. */
    public interface tj {
    }

    /** ViewHolder */
    public abstract static class m extends android.support.v7.widget.RecyclerView.ViewHolder {
        public m(View itemView) {
            super(itemView);
        }
    }

    /** State */
    public static class py {
        public final android.support.v7.widget.RecyclerView.State state;

        public py(android.support.v7.widget.RecyclerView.State state) {
            this.state = state;
        }
    }

    /** Adapter */
    public abstract static class n<VH extends m> extends android.support.v7.widget.RecyclerView.Adapter<VH> {

        /** onCreateViewHolder */
        public abstract VH n(ViewGroup parent, int viewType);

        /** onBindViewHolder */
        public abstract void n(VH holder, int position);

        /** onBindViewHolder with payloads */
        public void n(VH holder, int position, List<Object> payloads) {
            n(holder, position);
        }

        /** getItemCount */
        public abstract int n();

        /** getItemViewType */
        public int n(int position) {
            return 0;
        }

        /** onViewRecycled */
        public void n(VH holder) {
        }

        /** notifyItemRangeInserted */
        public final void qg(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return n(parent, viewType);
        }

        @Override
        public final void onBindViewHolder(VH holder, int position) {
            n(holder, position);
        }

        @Override
        public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            n(holder, position, payloads);
        }

        @Override
        public final int getItemCount() {
            return n();
        }

        @Override
        public final int getItemViewType(int position) {
            return n(position);
        }

        @Override
        public final void onViewRecycled(VH holder) {
            n(holder);
        }
    }

    /** ItemDecoration */
    public abstract static class fs extends android.support.v7.widget.RecyclerView.ItemDecoration {

        /** getItemOffsets */
        public void n(Rect outRect, View view, RecyclerView parent, py state) {
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view,
                                         android.support.v7.widget.RecyclerView parent,
                                         android.support.v7.widget.RecyclerView.State state) {
            n(outRect, view, of(parent), new py(state));
        }
    }

    /** OnScrollListener */
    public abstract static class sz extends android.support.v7.widget.RecyclerView.OnScrollListener {

        /** onScrolled */
        public void n(RecyclerView recyclerView, int dx, int dy) {
        }

        /** onScrollStateChanged */
        public void n(RecyclerView recyclerView, int newState) {
        }

        @Override
        public final void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
            n(of(recyclerView), dx, dy);
        }

        @Override
        public final void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
            n(of(recyclerView), newState);
        }
    }

    /** OnItemTouchListener */
    public abstract static class oa implements android.support.v7.widget.RecyclerView.OnItemTouchListener {

        /** onInterceptTouchEvent */
        public abstract boolean n(RecyclerView rv, MotionEvent e);

        @Override
        public final boolean onInterceptTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
            return n(of(rv), e);
        }

        @Override
        public void onTouchEvent(android.support.v7.widget.RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /** SimpleOnItemTouchListener */
    public static class um extends oa {
        @Override
        public boolean n(RecyclerView rv, MotionEvent e) {
            return false;
        }
    }
}
