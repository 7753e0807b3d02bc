package com.lorradex.bridge4;

import android.os.Message;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Delivers messages to a remote handler as SparseArray commands, and hands
 * incoming command 1 to the local target.
 */
@ClassMeta(value = {0, 1, 1941, 1695})
@ATSKeep
public class MessageBridge implements ThreadDispatcher.MessageCallback, Function {
    // Each constructor sets only one of target and handler; onMessage calls target when it is
    // non-null and otherwise sends to handler.
    public volatile ThreadDispatcher.MessageCallback target;
    public volatile Function handler;

    public MessageBridge(ThreadDispatcher.MessageCallback target) {
        this.target = target;
    }

    public MessageBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object msg) {
        SparseArray map = (SparseArray) msg;
        // Only command 1 is recognized here and is passed on through onMessage. Ids -4 and -5 are
        // not handled and return null.
        int cmd = (Integer) map.get(0);
        switch (cmd) {
            case 1:
                Object msgObj = map.get(1);
                onMessage((Message) msgObj);
                return null;
        }
        return null;
    }

    @Override
    public int hashCode() {
        if (this.handler != null) {
            return handler.hashCode();
        }
        if (this.target != null) {
            return target.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.handler != null) {
            return obj.equals(this.handler);
        }
        if (this.target != null) {
            return obj.equals(this.target);
        }
        return super.equals(obj);
    }

    @Override
    public void onMessage(Message msg) {
        if (this.target != null) {
            target.onMessage(msg);
            return;
        }
        SparseArray map = new SparseArray();
        map.put(0, 1);
        map.put(1, msg);
        this.handler.apply(map);
    }
}
