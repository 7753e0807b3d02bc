package com.lorradex.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorradex.messaging.Callbacks;

/**
 * A Handler that hands each message to its callback on the looper's thread.
 */
public class MessageHandler extends Handler {
    public final Callbacks.MessageCallback callback;

    public MessageHandler(Looper looper, Callbacks.MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.onMessage(msg);
        }
    }
}
