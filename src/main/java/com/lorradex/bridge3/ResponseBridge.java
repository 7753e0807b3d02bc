package com.lorradex.bridge3;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Carries a RecordInfo across a Function, both ways. Built from a RecordInfo it holds that object;
 * built from a Function it stands for the object on the other side. RecordInfo has no calls of its
 * own, so apply only knows -4 (take a new Function) and -5 (hand back the wrapped object).
 */
@ATSKeep
public class ResponseBridge implements RecordInfo, Function {
    public volatile RecordInfo delegate;
    public volatile Function handler;

    public ResponseBridge(RecordInfo delegate) {
        this.delegate = delegate;
    }

    public ResponseBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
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
}
