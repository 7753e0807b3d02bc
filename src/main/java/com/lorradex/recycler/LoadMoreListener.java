package com.lorradex.recycler;

import com.lorradex.meta.ClassMeta;
import com.lorradex.prf.RecyclerView;
import com.lorradex.prf.sz;
import com.lorradex.prf.w;

@ClassMeta(value = {0, 1, 1008, 26})
public abstract class LoadMoreListener extends RecyclerView.sz {
    public boolean isScrolling = false;

    @Override
    public void n(RecyclerView recyclerView, int dx, int dy) {
        super.n(recyclerView, dx, dy);
        // True only if the latest call had a positive dx or dy.
        isScrolling = dx > 0 || dy > 0;
    }

    @Override
    public void n(RecyclerView recyclerView, int newState) {
        super.n(recyclerView, newState);
        // 0 为静止状态
        if (newState != 0) {
            return;
        }

        RecyclerView.rv lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }

        int total = lm.lh();
        int last = findLastPosition(lm);

        // The final position must match exactly. A -1 from findLastPosition never matches, because
        // total is at least 1.
        if (total > 0 && isScrolling && last == total - 1) {
            onLoadMore();
        }
    }

    private int findLastPosition(RecyclerView.rv lm) {
        if (lm instanceof sz) {
            int[] ps = ((sz) lm).n((int[]) null);
            int max = -1;
            // Uses the largest of the per-span positions.
            for (int p : ps) {
                if (p > max) {
                    max = p;
                }
            }
            return max;
        }
        if (lm instanceof w) {
            return ((w) lm).oa();
        }
        return -1;
    }

    public abstract void onLoadMore();
}
