package com.lorradex.prefs;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Carries an InputChannel across a Function, both ways: put is code 1 with the key in slot 1 and
 * the value in slot 2; -4 takes a new Function and -5 hands back the wrapped object.
 */
@ATSKeep
public class InputChannelProxy implements InputChannel, Function {
    // Each constructor sets only one target. The calls try delegate first, then handler.
    public volatile InputChannel delegate;
    public volatile Function handler;

    public InputChannelProxy(InputChannel delegate) {
        this.delegate = delegate;
    }

    public InputChannelProxy(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            case 1:
                put((String) sp.get(1), (String) sp.get(2));
                break;
            case -4:
                Function handler = (Function) sp.get(1);
                if (handler != null) {
                    this.handler = handler;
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
    public void put(String key, String value) {
        InputChannel delegate = this.delegate;
        if (delegate != null) {
            delegate.put(key, value);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, key);
        sparse.put(2, value);
        handler.apply(sparse);
    }
}
