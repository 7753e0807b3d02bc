/*
 * Drives a listener once per display frame through the calling thread's Choreographer and reports
 * the milliseconds since the last reported tick. start and stop toggle running and register or
 * remove the callback, while doFrame reposts itself on each frame as long as running is true.
 */
package com.lorradex.render;

import android.view.Choreographer;

import com.lorradex.meta.ClassMeta;

/**
 * 基于 Choreographer 的逐帧调度器
 */
@ClassMeta(value = {0, 1, 949, 26})
public class FrameTicker implements Choreographer.FrameCallback {
    public final FrameListener listener;
    public long lastFrameTime = 0;
    public boolean running = false;
    // Nominal 60 Hz interval in milliseconds; frames that come less than half of it after the last
    // tick are deferred.
    public double frameIntervalMs = 16.66666603088379d;

    public interface FrameListener {
        void onTick(double deltaMs);
    }

    public FrameTicker(FrameListener listener) {
        super();
        this.listener = listener;
    }


    public void start() {
        if (!this.running) {
            this.running = true;
            // Clearing the time makes the first frame after a restart only record a timestamp, so
            // the whole pause is not reported as one tick.
            this.lastFrameTime = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    public void stop() {
        if (this.running) {
            this.running = false;
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!this.running) {
            return;
        }
        if (this.lastFrameTime != 0) {
            double deltaMs = ((double) (frameTimeNanos - this.lastFrameTime)) / 1.0E+06d;
            // Gaps over 100 ms, such as after a stall, are reported as 100.
            if (deltaMs > 100.0d) {
                deltaMs = 100.0d;
            }
            // Short frames are skipped without updating lastFrameTime, so the time carries over:
            // with frames 5 ms apart, nothing is reported at 5 ms and the next frame reports a 10
            // ms delta.
            if (deltaMs >= this.frameIntervalMs * 0.5d) {
                this.listener.onTick(deltaMs);
                this.lastFrameTime = frameTimeNanos;
            }
        } else {
            this.lastFrameTime = frameTimeNanos;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
