package com.lorradex.uvh;

/**
 * 一帧的采样：结束时刻（墙上时钟毫秒）、帧耗时与丢帧数。
 */
public final class FrameSample {
    // Wall-clock time (System.currentTimeMillis) when the frame was seen, so it can be compared
    // with the monitor's window bounds.
    public final long timestamp;
    // Time since the previous frame, in milliseconds.
    public final int durationMs;
    // Vsync intervals missed before this frame; 0 for a frame on time.
    public final int jankLevel;

    public FrameSample(long timestamp, int durationMs, int jankLevel) {
        this.timestamp = timestamp;
        this.durationMs = durationMs;
        this.jankLevel = jankLevel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getJankLevel() {
        return jankLevel;
    }
}
