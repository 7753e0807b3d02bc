/*
 * Calls onLoadMore when a scroll that was moving forward comes to rest with the final adapter item
 * visible. onScrolled records the direction of the latest delta. Once the state becomes idle,
 * onScrollStateChanged checks that flag together with the last visible position from
 * findLastPosition.
 */
package com.lorradex.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 1008, 26})
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {
    public boolean isScrolling = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a positive dx or dy counts, so a scroll that ends moving back toward the start
        // clears the flag and cannot trigger a load.
        isScrolling = dx > 0 || dy > 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 0 为静止状态
        if (newState != 0) {
            return;
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) {
            return;
        }

        int total = lm.getItemCount();
        int last = findLastPosition(lm);

        if (total > 0 && isScrolling && last == total - 1) {
            onLoadMore();
        }
    }

    private int findLastPosition(RecyclerView.LayoutManager lm) {
        if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest is taken.
            int[] ps = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions((int[]) null);
            int max = -1;
            for (int p : ps) {
                if (p > max) {
                    max = p;
                }
            }
            return max;
        }
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        // -1 never equals the last index of a non-empty list, so unsupported layout managers never
        // trigger a load.
        return -1;
    }

    public abstract void onLoadMore();
}
