/*
 * Lets a ValueSource cross between two sides that share only java.util.function.Function.
 * getLabel, isActive, getCount and getTimestamp forward to the delegate when it is set; otherwise
 * they send op codes 1 to 4 to handler and unbox the reply. apply decodes the same codes back into
 * those methods, so a bridge built around a delegate can act as the handler of a bridge on the
 * other side. Code -4 swaps in a new handler and -5 hands back the current target.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Forwards ValueSource calls to a local delegate or, packed into a SparseArray
 * whose slot 0 holds the operation code, to a Function handler.
 */
@ClassMeta(value = {0, 1, 1941, 881})
@ATSKeep
public class CounterBridge implements ValueSource, Function{
    // Each ValueSource method reads this once into a local, so a concurrent -4 swap cannot null it
    // between the check and the call.
    public volatile ValueSource delegate;
    public volatile Function handler;

    public CounterBridge(ValueSource delegate) {
        this.delegate = delegate;
    }

    public CounterBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        // Slot 0 must hold an Integer: (int) on a null slot throws NullPointerException, and an
        // unlisted code returns null.
        switch (((int) sp.get(0))) {
            case 1: return getLabel();
            case 2: return isActive();
            case 3:return getCount();
            case 4: return getTimestamp();
            case -4:
                // Slot 1 carries the replacement Function; a null one leaves both fields as they
                // were.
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
        // Identity follows the wrapped target, handler before delegate, so bridges around the same
        // target hash alike.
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
    public int getCount() {
        ValueSource delegate = this.delegate;
        if (delegate != null) {
            return delegate.getCount();
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 3);
        // Requires handler when delegate is null. After a -4 swap, handler is set and delegate is
        // null, so this path runs.
        Object result = handler.apply(sparse);
        if (result != null){
            return (int) result;
        }

        return 0;
    }

    @Override
    public long getTimestamp() {
        ValueSource delegate = this.delegate;
        if (delegate != null) {
            return delegate.getTimestamp();
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 4);
        Object result = handler.apply(sparse);
        if (result != null){
            // (long) needs a boxed Long, so an Integer reply throws ClassCastException. A null
            // reply returns 0.
            return (long) result;
        }

        return 0;
    }


    @Override
    public boolean isActive() {
        ValueSource delegate = this.delegate;
        if (delegate != null) {
            return delegate.isActive();
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 2);
        Object result = handler.apply(sparse);
        if (result != null){
            return (boolean) result;
        }
        return false;
    }

    @Override
    public String getLabel() {
        ValueSource delegate = this.delegate;
        if (delegate != null) {
            return delegate.getLabel();
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        return (String) handler.apply(sparse);
    }

}
