package com.lorradex.callback;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Carries a ResultHandler across a Function, both ways: onResult is code 1 with the value in slot
 * 1, and the converted value is the reply; -4 takes a new Function and -5 hands back the wrapped
 * object.
 */
@ATSKeep
public class FunctionResultHandler implements ResultHandler, Function {
    // Each constructor sets only one target. onResult tries delegate first, then handler.
    public volatile ResultHandler delegate;
    public volatile Function handler;

    public FunctionResultHandler(ResultHandler delegate) {
        this.delegate = delegate;
    }

    public FunctionResultHandler(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            case 1:
                return onResult(sp.get(1));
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
    public Object onResult(Object value) {
        ResultHandler delegate = this.delegate;
        if (delegate != null) {
            return delegate.onResult(value);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, value);
        // The converted value is the handler's reply, returned as is.
        return handler.apply(sparse);
    }
}
