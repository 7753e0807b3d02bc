/*
 * Lets an EditorStorage cross a boundary where only Function objects pass. Wrapping a real
 * storage, apply decodes a SparseArray request and runs the matching method. Wrapping a Function,
 * each method encodes its arguments into a SparseArray and hands them to that Function. With the
 * same wrapper type on both sides, calls can go either way, and -4 can switch a wrapper from its
 * storage to a Function at run time.
 */
package com.lorradex.prefs;

import android.util.SparseArray;

import com.lorradex.service.ATSKeep;

import java.util.function.Function;

/**
 * Carries an EditorStorage across a Function, both ways: getString 1, putString 2, getInt 3 and
 * putInt 4, the key in slot 1 and the value or default in slot 2; -4 takes a new Function and -5
 * hands back the wrapped object.
 */
@ATSKeep
public class EditorStorageWrapper implements EditorStorage, Function {
    // Each constructor sets only one target. The calls try delegate first, then handler.
    public volatile EditorStorage delegate;
    public volatile Function handler;

    public EditorStorageWrapper(EditorStorage delegate) {
        this.delegate = delegate;
    }

    public EditorStorageWrapper(Function handler) {
        this.handler = handler;
    }

    /**
     * Slot 0 must hold an Integer code. Codes 2, 4 and -4, and any code not listed, answer null.
     */
    @Override
    public Object apply(Object args) {
        SparseArray sp = (SparseArray) args;
        switch (((int) sp.get(0))) {
            case 1:
                return getString((String) sp.get(1), (String) sp.get(2));
            case 2:
                putString((String) sp.get(1), (String) sp.get(2));
                break;
            // The int slots are unboxed, so they must hold non-null Integers.
            case 3:
                return getInt((String) sp.get(1), (int) sp.get(2));
            case 4:
                putInt((String) sp.get(1), (int) sp.get(2));
                break;
            // A null Function leaves the wrapper as it was. Otherwise the delegate is cleared,
            // because every method tries delegate first and would never reach the new handler.
            case -4:
                Function handler = (Function) sp.get(1);
                if (handler != null) {
                    this.handler = handler;
                    this.delegate = null;
                }
                break;
            // The delegate is returned first, the same order the methods use; with neither target
            // set this is null.
            case -5:
                if (delegate != null) {
                    return delegate;
                }
                return this.handler;
        }
        return null;
    }

    /**
     * Hash and equality follow the wrapped target, handler first. Example: two wrappers of one
     * handler h give w1.equals(w2) → w2.equals(h) → h.equals(h), which is true.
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
    public String getString(String key, String defaultValue) {
        // The volatile field is read once into a local, so a concurrent -4 cannot clear it between
        // the null check and the call.
        EditorStorage delegate = this.delegate;
        if (delegate != null) {
            return delegate.getString(key, defaultValue);
        }
        // The request uses apply's layout, with code 1 in slot 0, so a wrapper on the far side
        // decodes it into its own getString.
        SparseArray sparse = new SparseArray();
        sparse.put(0, 1);
        sparse.put(1, key);
        sparse.put(2, defaultValue);
        return (String) handler.apply(sparse);
    }

    @Override
    public void putString(String key, String value) {
        EditorStorage delegate = this.delegate;
        if (delegate != null) {
            delegate.putString(key, value);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 2);
        sparse.put(1, key);
        sparse.put(2, value);
        handler.apply(sparse);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        EditorStorage delegate = this.delegate;
        if (delegate != null) {
            return delegate.getInt(key, defaultValue);
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 3);
        sparse.put(1, key);
        // defaultValue is boxed into slot 2; the receiving apply unboxes it with an int cast.
        sparse.put(2, defaultValue);
        Object result = handler.apply(sparse);
        // A null reply gives the default.
        return result != null ? (Integer) result : defaultValue;
    }

    @Override
    public void putInt(String key, int value) {
        EditorStorage delegate = this.delegate;
        if (delegate != null) {
            delegate.putInt(key, value);
            return;
        }
        SparseArray sparse = new SparseArray();
        sparse.put(0, 4);
        sparse.put(1, key);
        sparse.put(2, value);
        handler.apply(sparse);
    }
}
