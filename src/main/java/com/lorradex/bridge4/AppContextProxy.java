/*
 * Stands in for an AppContext on either side of a Function bridge. A proxy built around a local
 * AppContext calls it directly. A proxy built around a Function packs each call into a
 * SparseArray, with a METH_ id in slot 0 and the argument in slot 1. apply is the receiving end:
 * it unpacks such an array and calls the matching method on this proxy. Ids -5 and -4 let the
 * other side read the current target or rebind the proxy to a new Function.
 */
package com.lorradex.bridge4;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

// Forwards calls to a local delegate or, as numbered SparseArray messages, to a bridged Function.
@ClassMeta(value = {0, 1, 1941, 1140})
@ATSKeep
public class AppContextProxy
        implements AppContext, Function {
    public static final int METH_ATTACH_CONTEXT = 2;
    public static final int METH_GET_CONTEXT = 1;
    public static final int METH_GET_APPLICATION = 3;

    // Negative ids are control messages that only apply handles, and no interface method sends
    // them, so they cannot clash with the positive method ids.
    public static final int METH_DELEGATE = -5;
    public static final int METH_BIND = -4;
    // Each constructor sets one of these two fields. METH_BIND sets handler and clears delegate,
    // so from then on every call goes over the bridge.
    public volatile Function handler;
    public volatile AppContext delegate;

    public AppContextProxy(Function binder) {
        super();
        this.handler = binder;
    }

    public AppContextProxy(AppContext listener) {
        super();
        this.delegate = (AppContext) listener;
    }

    @Override
    public Object apply(Object data) {
        SparseArray<Object> out = null;
        SparseArray<Object> in = (SparseArray<Object>) data;
        Object i1 = null;
        // Slot 0 must hold the Integer id; if it is missing, the unboxing fails before any
        // dispatch.
        Integer id = (Integer) in.get(0);

        switch (id.intValue()) {
            case METH_DELEGATE: // delegate
                // Hands back the object this proxy forwards to: the local delegate if one is set,
                // otherwise the Function.
                return delegate != null ? delegate : handler;

            case METH_BIND: {
                Function function = (Function) in.get(1);
                // A null Function in slot 1 leaves both fields as they were.
                if (function != null) {
                    handler = function;
                    delegate = null;
                }
                break;
            }
            case METH_ATTACH_CONTEXT: // attachContext
                i1 = in.get(1);
                // The call goes through this proxy's own forwarding, so with no delegate it is
                // relayed again to handler.
                attachContext((Context) i1);
                break;
            case METH_GET_CONTEXT: // getContext
                return getContext();
            case METH_GET_APPLICATION: // getApplication
                return getApplication();
            default:
        }
        // METH_BIND, attachContext and unknown ids all end here and answer null.
        return out;
    }

    @Override
    public int hashCode() {
        // Hash and equality follow the wrapped target, handler before delegate, so two proxies
        // around the same Function hash alike.
        if (handler != null) {
            return handler.hashCode();
        } else if (delegate != null) {
            return delegate.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (handler != null) {
            return obj.equals(handler);
        } else if (delegate != null) {
            return obj.equals(delegate);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public void attachContext(Context a0) {
        AppContext delegate;
        // The volatile field is read once into a local, so a METH_BIND on another thread that
        // clears it cannot turn the checked value null before the call.
        if ((delegate = this.delegate) != null) {
            delegate.attachContext(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_ATTACH_CONTEXT);
            inp.put(1, a0);
            // With no delegate, handler must be set; its reply is discarded.
            handler.apply(inp);
        }
        return;
    }

    @Override
    public Context getContext() {
        AppContext delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getContext();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_CONTEXT);
            return (Context) handler.apply(inp);
        }
    }

    @Override
    public Application getApplication() {
        AppContext delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getApplication();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_APPLICATION);
            return (Application) handler.apply(inp);
        }
    }
}
