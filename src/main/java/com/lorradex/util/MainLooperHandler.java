/*
 * Adapts Handler to a plain callback interface; the looper given to the constructor picks the
 * thread that messages are handled on.
 */
package com.lorradex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands each message to its callback.
 */
public class MainLooperHandler extends Handler {
    public final MessageCallback callback;

    public MainLooperHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null callback, each message is dropped.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface MessageCallback {
        void handleMessage(Message msg);
    }
}
