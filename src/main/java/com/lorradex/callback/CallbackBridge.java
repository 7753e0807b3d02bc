/*
 * Lets a Callback and a Function stand in for each other through a SparseArray keyed by small
 * integer codes. Built from a Callback, it answers apply by calling that Callback; built from a
 * Function, its onEvent packs the arguments and applies them to that Function.
 */
package com.lorradex.callback;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.util.function.Function;

import org.json.JSONObject;

/**
 * Carries a Callback across a Function, both ways: onEvent is code 1 with the channel in slot 1
 * and the data in slot 2; -4 takes a new Function and -5 hands back the wrapped object.
 */
@ATSKeep
public class CallbackBridge implements Callback, Function {
    // Each constructor sets only one target. onEvent tries delegate first, then handler.
    public volatile Callback delegate;
    public volatile Function handler;

    public CallbackBridge(Callback delegate) {
        this.delegate = delegate;
    }

    public CallbackBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        // Slot 0 must hold an Integer code; unknown codes, code 1 and -4 all return null.
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            case 1:
                onEvent((String) sp.get(1), (JSONObject) sp.get(2));
                break;
            case -4:
                Function handler = (Function) sp.get(1);
                if (handler != null) {
                    this.handler = handler;
                    // Clearing delegate makes onEvent route through the new Function from then on;
                    // a null Function leaves both targets as they were.
                    this.delegate = null;
                }
                break;
            case -5:
                if (delegate != null) {
                    return delegate;
                }
                return this.handler;
        }
        return null;
    }

    /**
     * Hashing and equality follow the wrapped target, handler before delegate, so a wrapper
     * matches the object it wraps.
     */
    @Override
    public int hashCode() {
        if (handler != null) {
            return handler.hashCode();
        }
        if (delegate != null) {
            return delegate.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (handler != null) {
            return obj.equals(handler);
        }
        if (delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void onEvent(String channel, JSONObject data) {
        // Reading delegate once into a local keeps a concurrent -4 from nulling it between the
        // check and the call.
        Callback delegate = this.delegate;
        if (delegate != null) {
            delegate.onEvent(channel, data);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, channel);
        sparse.put(2, data);
        handler.apply(sparse);
    }
}
