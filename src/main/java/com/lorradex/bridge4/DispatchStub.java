/*
 * Carries the single getDispatchAdSdkInitializer call across a Function boundary. When a delegate
 * is set, the call goes to it directly. Otherwise op code 1 is packed with the Bundle in slot 1
 * and the second argument in slot 2, and the array goes to handler. apply does the reverse
 * unpacking, while codes -4 and -5 swap the handler or return the current target.
 */
package com.lorradex.bridge4;

import android.os.Bundle;
import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Forwards DispatchTarget calls to a local delegate or, packed into a SparseArray
 * whose slot 0 holds the operation code, to a Function handler.
 */
@ClassMeta(value = {0, 1, 1941, 849})
@ATSKeep
public class DispatchStub implements DispatchTarget, Function{
    public volatile DispatchTarget delegate;
    public volatile Function handler;

    public DispatchStub(DispatchTarget delegate) {
        this.delegate = delegate;
    }

    public DispatchStub(Function handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            // The reply is passed back unconverted, so whatever the target returns reaches the
            // caller as is.
            case 1: return getDispatchAdSdkInitializer((android.os.Bundle) sp.get(1),sp.get(2));
            // Drops the delegate only when slot 1 holds a non-null Function.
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
            // Equality is asked of obj against the wrapped target, not of this stub, so stubs
            // around the same target compare equal.
            return obj.equals(handler);
        }
        if (delegate != null){
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public Object getDispatchAdSdkInitializer(Bundle bundle, Object object) {
        DispatchTarget delegate = this.delegate;
        if (delegate != null) {
            return delegate.getDispatchAdSdkInitializer(bundle, object);
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, bundle);
        sparse.put(2, object);
        // With no delegate, handler must be non-null here.
        return handler.apply(sparse);
    }
}
