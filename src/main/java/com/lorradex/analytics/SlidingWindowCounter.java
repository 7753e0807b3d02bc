/*
 * Counts events over the last size seconds in a ring of per-second buckets indexed by elapsed
 * seconds modulo size. Both increment and count advance the ring under one lock before touching
 * it, so the bucket they use has already been zeroed.
 */
package com.lorradex.analytics;

import android.os.SystemClock;

import com.lorradex.meta.ClassMeta;

/**
 * 1秒粒度的滑动窗口计数器。
 * <p>
 * size 参数决定窗口总时长（单位：秒），内部维护等长的环形桶，每个桶对应 1 秒。
 * 每次写入或读取前自动推进桶，清理已过期的秒级计数，保证总量永远由最近 size 秒数据构成。
 * </p>
 */
@ClassMeta(value = {0, 1, 804, 19})
public class SlidingWindowCounter {

    public final int size;

    public final int[] buckets;

    // Last second the ring was advanced to; buckets for later seconds still hold counts from size
    // seconds ago until advance clears them.
    public long lastSecond;

    public final Object lock = new Object();

    public SlidingWindowCounter(int size) {
        this.size = size;
        this.buckets = new int[size];
        this.lastSecond = nowSeconds();
    }

    public void increment() {
        long currentSecond = nowSeconds();
        synchronized (lock) {
            advance(currentSecond);
            buckets[(int) (currentSecond % size)]++;
        }
    }

    public int count() {
        long currentSecond = nowSeconds();
        synchronized (lock) {
            advance(currentSecond);
            int total = 0;
            for (int i = 0; i < size; i++) {
                total += buckets[i];
            }
            return total;
        }
    }

    // With size 5 and lastSecond 10, at second 12 diff is 2, so indexes 1 and 2 (seconds 11 and
    // 12) are zeroed and lastSecond becomes 12. From second 17 on, diff is at least 5 and every
    // bucket is cleared.
    private void advance(long currentSecond) {
        long diff = currentSecond - lastSecond;
        if (diff <= 0) {
            return;
        }
        if (diff >= size) {
            for (int i = 0; i < size; i++) {
                buckets[i] = 0;
            }
        } else {
            for (int i = 1; i <= diff; i++) {
                int index = (int) ((lastSecond + i) % size);
                buckets[index] = 0;
            }
        }
        lastSecond = currentSecond;
    }

    private long nowSeconds() {
        // elapsedRealtime counts from boot and does not jump with wall-clock changes, so adjusting
        // the clock does not move the window.
        return SystemClock.elapsedRealtime() / 1000L;
    }
}
