/*
 * Measures frame pacing on the main thread. start and stop post their work to a main-looper
 * Handler, so the running flag, the last frame time and the Choreographer registration are only
 * changed there. While running, doFrame re-registers itself on each frame. From the second frame
 * on, it turns the gap since the previous frame into a FrameSample whose jank level is based on
 * the device's frame interval.
 */
package com.lorradex.uvh;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.lorradex.yq.DeviceStateProvider;

/**
 * 监听主线程 Choreographer 的每一帧，把相邻两帧的间隔作为一帧采样交给回调。
 */
public final class FrameObserver implements Choreographer.FrameCallback {
    private final FrameCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Read and written on the main thread only.
    private boolean running = false;
    private long lastFrameNanos = 0L;
    /**
     * Defaults to one 60 Hz frame, about 16.67 ms; each start replaces it with the device's
     * current interval.
     */
    private float frameIntervalMs = 1000f / 60f;

    public FrameObserver(FrameCallback callback) {
        this.callback = callback;
    }

    // May be called from any thread; frames are watched on the main thread.
    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    return;
                }
                running = true;
                // The first frame after a start only sets the reference point.
                lastFrameNanos = 0L;
                frameIntervalMs = DeviceStateProvider.getInstance().getState().getFrameIntervalMs();
                Choreographer.getInstance().postFrameCallback(FrameObserver.this);
            }
        });
    }

    public void stop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                running = false;
                Choreographer.getInstance().removeFrameCallback(FrameObserver.this);
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Once stop has cleared the flag, this ends the chain of re-posted callbacks.
        if (!running) {
            return;
        }
        if (lastFrameNanos > 0L && frameTimeNanos > lastFrameNanos) {
            // Nanoseconds are truncated to whole milliseconds. For example, a gap of 50,300,000 ns
            // gives 50, and at a 16.67 ms interval round(3.0) - 1 gives a jank level of 2.
            int durationMs = (int) ((frameTimeNanos - lastFrameNanos) / 1_000_000L);
            // A frame that took 3 intervals missed 2 vsyncs.
            int jankLevel = Math.max(0, Math.round(durationMs / frameIntervalMs) - 1);
            callback.onFrame(new FrameSample(System.currentTimeMillis(), durationMs, jankLevel));
        }
        lastFrameNanos = frameTimeNanos;
        // A posted frame callback fires only once, so posting again here keeps the observer on
        // every frame.
        Choreographer.getInstance().postFrameCallback(this);
    }

    public interface FrameCallback {
        void onFrame(FrameSample frame);
    }
}
