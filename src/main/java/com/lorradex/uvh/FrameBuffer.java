/*
 * Holds frame samples in a fixed array used as a ring: add writes at head and then advances it,
 * wrapping to 0. count grows until the array is full. framesBetween rebuilds the oldest slot from
 * head and count, then walks count slots forward, so results keep insertion order.
 */
package com.lorradex.uvh;

import com.lorradex.meta.ClassMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧采样环形缓冲区
 * <p>
 * 存储最近 4096 帧采样数据，支持按时间戳范围检索。
 * 线程安全：所有方法通过 synchronized 保护。
 */
@ClassMeta(data = {0, 1, 576, 18})
public final class FrameBuffer {
    private static final int CAPACITY = 4096;
    public final FrameSample[] frames = new FrameSample[CAPACITY];
    public int head = 0;
    public int count = 0;

    public FrameBuffer() {
    }

    public synchronized void add(FrameSample frame) {
        if (frame == null) return;
        frames[head] = frame;
        head++;
        if (head >= frames.length) {
            head = 0;
        }
        // Once full, count stays at 4096 and each add overwrites the oldest sample, which sits at
        // head.
        if (count < frames.length) {
            count++;
        }
    }

    /**
     * 返回时间戳在 (startMs, endMs] 范围内的所有帧
     */
    public synchronized List<FrameSample> framesBetween(long startMs, long endMs) {
        List<FrameSample> result = new ArrayList<FrameSample>();
        if (endMs <= startMs || count <= 0) {
            return result;
        }
        // For example, head 2 and count 4096 give start -4094, which wraps to 2, the oldest slot;
        // head 5 and count 5 give slot 0.
        int start = head - count;
        if (start < 0) {
            start += frames.length;
        }
        for (int offset = 0; offset < count; offset++) {
            int index = start + offset;
            if (index >= frames.length) {
                index -= frames.length;
            }
            FrameSample frame = frames[index];
            if (frame == null) continue;
            long t = frame.getTimestamp();
            // Every stored frame is tested against the range, so timestamps need not be ordered in
            // the ring.
            if (t > startMs && t <= endMs) {
                result.add(frame);
            }
        }
        return result;
    }
}
