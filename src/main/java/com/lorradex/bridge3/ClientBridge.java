package com.lorradex.bridge3;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Carries a ClientApi across a Function, both ways. Built from a ClientApi it holds that object;
 * built from a Function it stands for the object on the other side. apply knows 1 (getDid), -4
 * (take a new Function) and -5 (hand back the wrapped object).
 */
@ATSKeep
public class ClientBridge implements ClientApi, Function {
    public volatile ClientApi delegate;
    public volatile Function handler;

    public ClientBridge(ClientApi delegate) {
        this.delegate = delegate;
    }

    public ClientBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            case 1:
                return getDid();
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
    public String getDid() {
        ClientApi delegate = this.delegate;
        if (delegate != null) {
            return delegate.getDid();
        }
        SparseArray sp = new SparseArray();
        sp.put(0, 1);
        return (String) handler.apply(sp);
    }
}
