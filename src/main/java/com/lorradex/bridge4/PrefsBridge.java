/*
 * Carries KeyValueStore calls across a Function boundary with op codes 1 getValue, 2 getIntValue,
 * 3 getLongValue, 4 getBooleanValue and 5 putValue. The key sits in slot 1 and, for putValue, the
 * value in slot 2. Each method tries the delegate first and otherwise sends the packed SparseArray
 * to handler, and apply unpacks it on the receiving side. The typed getters turn a null reply into
 * 0, 0L or false, and codes -4 and -5 swap the handler or return the current target.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Forwards KeyValueStore calls to a local delegate or, packed into a SparseArray
 * whose slot 0 holds the operation code, to a Function handler.
 */
@ClassMeta(value = {0, 1, 1941, 36})
@ATSKeep
public class PrefsBridge implements KeyValueStore, Function{
    // Takes priority over handler in each KeyValueStore method; a -4 swap sets it to null.
    public volatile KeyValueStore delegate;
    public volatile Function handler;

    public PrefsBridge(KeyValueStore delegate) {
        this.delegate = delegate;
    }

    public PrefsBridge(Function handler) {
        this.handler = handler;
    }

    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            // Getter results go back boxed (Integer for 2, Long for 3 and Boolean for 4), which is
            // what the senders' casts expect.
            case 1: return getValue((String) sp.get(1));
            case 2: return getIntValue((String) sp.get(1));
            case 3: return getLongValue((String) sp.get(1));
            case 4: return getBooleanValue((String) sp.get(1));
            // putValue returns nothing, so code 5 ends in the final return null.
            case 5: putValue((String)sp.get(1),(String) sp.get(2));
                break;
            case -4:
                // Ignored when slot 1 is null.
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
        // Hash and equality follow the wrapped target, handler before delegate.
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
    public void putValue(String key, String value) {
        KeyValueStore delegate = this.delegate;
        if (delegate != null){
            delegate.putValue(key, value);
            return;
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 5);
        sparse.put(1, key);
        sparse.put(2, value);
        // Requires handler when delegate is null; the reply is discarded.
        handler.apply(sparse);

    }

    @Override
    public String getValue(String key) {
        KeyValueStore delegate = this.delegate;
        if (delegate != null) {
            return delegate.getValue(key);
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, key);
        // No default here: a null reply is returned as null, unlike in the typed getters.
        return (String) handler.apply(sparse);
    }

    @Override
    public boolean getBooleanValue(String key) {
        KeyValueStore delegate = this.delegate;
        if (delegate != null) {
            return delegate.getBooleanValue(key);
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 4);
        sparse.put(1, key);
        Object result = handler.apply(sparse);
        if (result != null){
            // A null reply reads as false; a non-Boolean reply throws ClassCastException.
            return (boolean) result;
        }
        return false;
    }

    @Override
    public int getIntValue(String key) {
        KeyValueStore delegate = this.delegate;
        if (delegate != null) {
            return delegate.getIntValue(key);
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 2);
        sparse.put(1, key);
        Object result = handler.apply(sparse);
        if (result != null){
            // For example, a reply of Integer 7 returns 7, and null returns 0.
            return (int) result;
        }
        return 0;
    }

    @Override
    public long getLongValue(String key) {
        KeyValueStore delegate = this.delegate;
        if (delegate != null) {
            return delegate.getLongValue(key);
        }

        SparseArray sparse = new SparseArray();
        sparse.put(0, 3);
        sparse.put(1, key);
        Object result = handler.apply(sparse);
        if (result != null){
            // (long) needs a boxed Long, so an Integer reply throws ClassCastException; null
            // returns 0L.
            return (long) result;
        }
        return 0L;
    }
}
