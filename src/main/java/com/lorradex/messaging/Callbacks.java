/*
 * Holds only MessageCallback, a one-method listener given an android.os.Message.
 */
package com.lorradex.messaging;

import android.os.Message;

public final class Callbacks {

    public interface MessageCallback {
        void onMessage(Message msg);
    }
}
