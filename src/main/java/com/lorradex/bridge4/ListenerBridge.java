/*
 * Carries ListenerTarget calls across a Function boundary: code 1 is getCallback, 2 is setListener
 * and 3 is setActive. Object-typed values do not cross as themselves. A Transformer travels as a
 * TransformerProxy and a RequestBuilder as a RequestBuilderProxy, and the receiving side casts
 * each to Function and wraps it back, so both ends must use these proxy classes. Codes -4 and -5
 * swap the handler or return the current target.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.net.RequestBuilder;
import com.lorradex.net.RequestBuilderProxy;
import com.lorradex.net.Transformer;
import com.lorradex.net.TransformerProxy;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Forwards ListenerTarget calls to a local delegate or, packed into a SparseArray
 * whose slot 0 holds the operation code, to a Function handler.
 */
@ClassMeta(value = {0, 1, 1941, 1018})
@ATSKeep
public class ListenerBridge implements ListenerTarget, Function{
    // Checked before handler in each ListenerTarget method; a -4 swap sets it to null.
    public volatile ListenerTarget delegate;
    public volatile Function handler;

    public ListenerBridge(ListenerTarget delegate) {
        this.delegate = delegate;
    }

    public ListenerBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        // Slot 0 must be an Integer; any other code falls through to return null.
        switch (((int) sp.get(0))) {
            // The builder goes back in its Function form, the one getCallback wraps again on
            // the calling side. Null stays null.
            case 1: RequestBuilder callback = getCallback();
                return (callback != null)?new RequestBuilderProxy(callback):null;
            // (boolean) unboxes slot 1, so a null there throws NullPointerException.
            case 3: setActive((boolean) sp.get(1));
                break;
            // Slot 1 comes in as the Function made by the sender's TransformerProxy and is wrapped
            // back into a Transformer; null is passed as null.
            case 2:setListener((Transformer) ((sp.get(1)!= null)?new TransformerProxy((Function)sp.get(1)):null));
                break;
            case -4:
                Function handler = (Function) sp.get(1);
                if (handler != null){
                    this.handler = handler;
                    this.delegate = null;
                }
                break;
            case -5:
                if (delegate != null){
                    return delegate;
                }
                return this.handler;
        }
        return null;
    }

    @Override
    public int hashCode(){
        if (handler != null){
            return handler.hashCode();
        }
        if (delegate != null){
            return delegate.hashCode();
        }
        return super.hashCode();
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public boolean equals(Object obj){
        if (obj == null){
            return false;
        }
        if (handler != null) {
            return obj.equals(handler);
        }
        if (delegate != null){
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public void setListener(Transformer listener) {
        ListenerTarget target = delegate;
        if (target != null){
            target.setListener(listener);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 2);
        // Wrapped so that the receiving apply can cast slot 1 to Function.
        sparse.put(1, (listener != null)?new TransformerProxy(listener):null);
        handler.apply(sparse);
    }

    @Override
    public RequestBuilder getCallback() {
        ListenerTarget target = delegate;
        if (target != null) {
            return target.getCallback();
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        Object result = handler.apply(sparse);
        if (result != null){
            // The Function sent back by code 1 becomes a RequestBuilder again; a null reply stays
            // null.
            result = new RequestBuilderProxy((Function)result);
        }
        return (RequestBuilder) result;
    }

    @Override
    public void setActive(boolean active) {
        ListenerTarget target = delegate;
        if (target != null) {
            target.setActive(active);
            return;
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 3);
        // Autoboxed to Boolean, the type that apply unboxes for code 3.
        sparse.put(1, active);
        handler.apply(sparse);
    }
}
