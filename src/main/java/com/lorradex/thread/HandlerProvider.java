/*
 * Lazily starts one background HandlerThread on the first call and builds a Handler on its looper;
 * every later call reuses both.
 */
package com.lorradex.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared background HandlerThread, started on first use, and a Handler on its looper.
 */
public class HandlerProvider {
    public static volatile HandlerThread handlerThread;
    public static volatile Handler handler;

    public static HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            synchronized (HandlerProvider.class) {
                // handler is assigned before the volatile handlerThread, so any thread that sees
                // handlerThread non-null also sees handler.
                if (handlerThread == null) {
                    HandlerThread thread = new HandlerThread("sdk_handler_thread");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                    handlerThread = thread;
                }
            }
        }
        return handlerThread;
    }

    public static Handler getHandler() {
        if (handler == null) {
            // A null handler means the thread has not started yet, and starting it assigns
            // handler.
            getHandlerThread();
        }
        return handler;
    }
}
