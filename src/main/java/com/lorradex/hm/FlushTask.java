/*
 * Wraps a dispatcher in a Runnable, so running it calls the static EventDispatcher.flush on that
 * dispatcher.
 */
package com.lorradex.hm;

import com.lorradex.event.EventDispatcher;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0x0, 0x1, 0x31, 0xd6})
public class FlushTask implements Runnable {
    public final EventDispatcher dispatcher;

    public FlushTask(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        EventDispatcher.flush(this.dispatcher);
    }
}
