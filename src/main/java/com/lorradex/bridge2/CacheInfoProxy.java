/*
 * Bridges CacheInfo across a Function boundary in both directions. A proxy built around a local
 * CacheInfo answers through apply, which reads an action code at key 0 of a SparseArray and
 * returns the matching getter's value. A proxy built around a Function does the reverse: each
 * getter builds such a SparseArray, passes it on and unboxes the reply. Each constructor sets one
 * field, so apply needs the target form and the getters need the function form. The codes must
 * match on both sides.
 */
package com.lorradex.bridge2;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.File;
import java.util.function.Function;

@ClassMeta(
    ids = {0, 1, 16, 8}
)
@ATSKeep
public class CacheInfoProxy implements CacheInfo, Function {
    // Set by the Function constructor; every interface getter sends through it.
    public volatile Function function;
    // Set by the CacheInfo constructor; apply reads from it.
    public volatile CacheInfo target;

    public CacheInfoProxy(CacheInfo target) {
        this.target = target;
    }
public CacheInfoProxy(Function function) {
        this.function = function;
    }
// Dispatches on the Integer at key 0: 1 size, 2 id, 3 valid, 4 expired, 5 file, 6 locked, 7
// version, 8 readable. Any other code yields null, which the calling getter turns into its
// default.
@Override public Object apply(Object input) {
        SparseArray payload = (SparseArray) input;
        int action = (int) payload.get(0);
        switch (action) {
            case 1:
                return target.getSize();
            case 2:
                return target.getId();
            case 3:
                return target.isValid();
            case 4:
                return target.isExpired();
            case 5:
                return target.getFile();
            case 6:
                return target.isLocked();
            case 7:
                return target.getVersion();
            case 8:
                return target.isReadable();
            default:
                return null;
        }
    }
// Hashes as the wrapped object, so a proxy and what it wraps share a hash code.
@Override public int hashCode() {
        return function != null ? function.hashCode() : (target != null ? target.hashCode() : super.hashCode());
    }
// Passes the wrapped object as the argument, so two proxies around the same X compare equal:
// a.equals(b) calls b.equals(X), which calls X.equals(X).
@Override public boolean equals(Object obj) {
        return obj == null ? false : (function != null ? obj.equals(function) : (target != null ? obj.equals(target) : super.equals(obj)));
    }
@Override public long getSize() {
        SparseArray payload = new SparseArray();
        payload.put(0, 1);
        Object result = function.apply(payload);
        // A null reply, as an unknown code gives on the far side, reads as size 0.
        return result != null ? (long) result : 0L;
    }
@Override public boolean isExpired() {
        SparseArray payload = new SparseArray();
        payload.put(0, 4);
        Object result = function.apply(payload);
        // The reply must be a Boolean; null reads as false.
        return result != null ? (boolean) result : false;
    }
@Override public int getVersion() {
        SparseArray payload = new SparseArray();
        payload.put(0, 7);
        Object result = function.apply(payload);
        return result != null ? (int) result : 0;
    }
@Override public int getId() {
        SparseArray payload = new SparseArray();
        payload.put(0, 2);
        Object result = function.apply(payload);
        return result != null ? (int) result : 0;
    }
@Override public boolean isValid() {
        SparseArray payload = new SparseArray();
        payload.put(0, 3);
        Object result = function.apply(payload);
        return result != null ? (boolean) result : false;
    }
@Override public boolean isReadable() {
        SparseArray payload = new SparseArray();
        payload.put(0, 8);
        Object result = function.apply(payload);
        return result != null ? (boolean) result : false;
    }
@Override public File getFile() {
        SparseArray payload = new SparseArray();
        payload.put(0, 5);
        // Unlike the primitive getters, a null reply is returned as null rather than a default.
        return (File) function.apply(payload);
    }
@Override public boolean isLocked() {
        SparseArray payload = new SparseArray();
        payload.put(0, 6);
        Object result = function.apply(payload);
        return result != null ? (boolean) result : false;
    }
}
