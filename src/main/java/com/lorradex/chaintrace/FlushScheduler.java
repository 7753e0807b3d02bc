/*
 * Periodically drains a TraceCache into a JSON snapshot for a FlushListener, posting a repeating
 * task on the handler from HandlerProvider. The running flag keeps the task from being posted
 * twice, and flushes also happen on demand and before each config change.
 */
package com.lorradex.chaintrace;

import com.lorradex.thread.HandlerProvider;

import org.json.JSONObject;

import com.lorradex.meta.ClassMeta;

@ClassMeta(id = {0, 1, 115, 8})
public class FlushScheduler {
    public final TraceCache cache;
    public final HealthScorer scorer;
    public final FlushListener listener;
    public AtsChainConfig config = AtsChainConfig.defaultConfig();
    public boolean running;
    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            FlushScheduler.this.flush("interval");
            // A flush empties the cache, so the task reposts only if entries arrived since;
            // otherwise running turns false and startIfNeeded must restart the timer.
            if (FlushScheduler.this.running && FlushScheduler.this.config.enabled && FlushScheduler.this.cache.hasEntries()) {
                HandlerProvider.getHandler().postDelayed(this, FlushScheduler.this.config.flushIntervalMs);
            } else {
                FlushScheduler.this.running = false;
            }
        }
    };

    public interface FlushListener {
        void onFlush(JSONObject payload);
    }

    public FlushScheduler(TraceCache cache, HealthScorer scorer, FlushListener listener) {
        this.cache = cache;
        this.scorer = scorer;
        this.listener = listener;
    }

    public void updateConfig(AtsChainConfig config) {
        // Pending entries go out under the old config before it is replaced; the timer then
        // restarts so the new interval applies.
        flush("config_update");
        this.config = config == null ? AtsChainConfig.defaultConfig() : config;
        stop();
        if (this.config.enabled && this.cache.hasEntries()) {
            start();
        }
    }

    public void start() {
        if (this.running) {
            return;
        }
        this.running = true;
        HandlerProvider.getHandler().postDelayed(this.flushTask, this.config.flushIntervalMs);
    }

    public void stop() {
        if (!this.running) {
            return;
        }
        this.running = false;
        HandlerProvider.getHandler().removeCallbacks(this.flushTask);
    }

    public void startIfNeeded() {
        if (this.config.enabled && this.cache.hasEntries()) {
            start();
        }
    }

    public void requestFlush(String reason) {
        flush(reason);
    }

    // Nothing happens while tracing is disabled or the cache is empty; otherwise the snapshot is
    // built before clearing and goes to the listener, if one is set.
    public void flush(String reason) {
        if (!this.config.enabled || !this.cache.hasEntries()) {
            return;
        }
        JSONObject snapshot = this.cache.buildSnapshot(this.scorer, reason);
        this.cache.clear();
        if (this.listener != null) {
            this.listener.onFlush(snapshot);
        }
    }
}
