package com.lorradex.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that loads an ad for a slot and reports through a CallbackSink.
 */
public interface AdSink {
    boolean load(CallbackSink callback);

    void setActive(boolean active);

    /**
     * One slot load over a chain of sinks tried in order: a sink that fails may fall back to the
     * next one in the chain. The caller's callback hears once, of the first success or of the
     * last failure; handled tells that it has.
     */
    class CallbackSink {
        public final List<AdSink> chain;
        public final PlaybackCallback callback;
        public volatile boolean handled;

        public CallbackSink(PlaybackCallback callback, List<? extends AdSink> chain) {
            this.callback = callback;
            this.chain = chain != null ? new ArrayList<AdSink>(chain) : new ArrayList<AdSink>();
        }

        // Starts the load with the first sink of the chain; false when the chain is empty.
        public boolean start() {
            return !chain.isEmpty() && chain.get(0).load(this);
        }

        public boolean isHandled() {
            return handled;
        }

        public void setHandled(boolean handled) {
            this.handled = handled;
        }

        public PlaybackCallback getCallback() {
            return callback;
        }

        // True while the load is not handled and the failed sink has a next one.
        public boolean canFallback(AdSink failed) {
            int index = chain.indexOf(failed);
            return !handled && index >= 0 && index + 1 < chain.size();
        }

        public void fallback(AdSink failed) {
            int index = chain.indexOf(failed);
            if (index >= 0 && index + 1 < chain.size()) {
                chain.get(index + 1).load(this);
            }
        }
    }
}
