/*
 * Presents a Cache that either calls a local Cache directly or, when built from a Function, turns
 * each call into a SparseArray request with the method code at key 0 and the arguments at the
 * following keys. It also answers such requests itself through apply, so two sides can call each
 * other this way, and codes -5 and -4 let a caller read the wrapped target or swap in a new
 * function. Entries are wrapped in RemoteSource and storages in ForwardingStorage in both
 * directions. Equality and hashing follow the wrapped target, so a wrapper compared with its own
 * target reports true.
 */
package com.lorradex.cache6;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.File;
import java.util.function.Function;

@ClassMeta(values = {0, 1, 1845, 13})
@ATSKeep
public class ForwardingCache implements Cache, Function {

    // Key 0 holds the method code: -5 returns the wrapped target, -4 rebinds to a new function.
    @Override
    public Object apply(Object input) {
        SparseArray args = (SparseArray) input;
        int method = (int) args.get(0);
        switch (method) {
            case -5: {
                if (cache != null) {
                    return cache;
                }
                // Returns the direct Cache when one is held, otherwise the function; the result is
                // null only when neither is set.
                return function;
            }
            case -4: {
                Function delegate = (Function) args.get(1);
                if (delegate != null) {
                    function = delegate;
                    // Clearing the cache field matters because every method checks it first;
                    // without this, calls would keep going to the old direct target and ignore the
                    // new function.
                    cache = null;
                }
                return null;
            }
            case 1: {
                Object entry = args.get(1);
                if (entry != null) entry = new RemoteSource((Function) entry);
                Storage ret = openEntry((CacheEntry) entry);
                if (ret != null) ret = new ForwardingStorage(ret);
                return ret;
            }
            case 2: {
                File directory = (File) args.get(1);
                Long size = (Long) args.get(2);
                Storage ret = openFile(directory, size);
                if (ret != null) ret = new ForwardingStorage(ret);
                return ret;
            }
            case 3: {
                Object entry = args.get(1);
                if (entry != null) entry = new RemoteSource((Function) entry);
                boolean ret = contains((CacheEntry) entry);
                return ret;
            }
            default:
                return null;
        }
    }

    public ForwardingCache(Cache cache) {
        this.cache = cache;
    }

    public volatile Cache cache;

    public volatile Function function;

    public ForwardingCache(final Function function) {
        this.function = function;
    }

    @Override
    public int hashCode() {
        // Hashing prefers the function, then the cache, then identity, the same order equals uses,
        // so the two agree on which target they follow.
        if (function != null) {
            return function.hashCode();
        }
        if (cache != null) {
            return cache.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (function != null) {
            return o.equals(function);
        }
        if (cache != null) {
            return o.equals(cache);
        }
        return super.equals(o);
    }

    @Override
    public boolean contains(CacheEntry file) {
        // The field is read once into a local, so a rebind on another thread cannot change it
        // between the null check and the call.
        Cache cache = this.cache;
        if (cache != null) {
            return cache.contains(file);
        }
        SparseArray args = new SparseArray();
        args.put(0, 3);
        if (file != null) {
            file = new RemoteSource(file);
        }
        args.put(1, file);
        // With no direct cache the request goes to the function, and a null reply is taken as
        // false.
        Object retObj = function.apply(args);
        if (retObj != null) {
            return (Boolean) retObj;
        }
        return false;
    }

    @Override
    public Storage openFile(File file, long size) {
        Cache cache = this.cache;
        if (cache != null) {
            return cache.openFile(file, size);
        }
        SparseArray args = new SparseArray();
        args.put(0, 2);
        args.put(1, file);
        args.put(2, size);
        Object ret = function.apply(args);
        // The function replies with a storage in Function form, which is wrapped so the caller
        // gets a Storage back.
        if (ret != null) ret = new ForwardingStorage((Function) ret);
        return (Storage) ret;
    }

    @Override
    public Storage openEntry(CacheEntry entry) {
        Cache cache = this.cache;
        if (cache != null) {
            return cache.openEntry(entry);
        }
        SparseArray args = new SparseArray();
        args.put(0, 1);
        if (entry != null) {
            entry = new RemoteSource(entry);
        }
        args.put(1, entry);
        Object ret = function.apply(args);
        if (ret != null) ret = new ForwardingStorage((Function) ret);
        return (Storage) ret;
    }
}
