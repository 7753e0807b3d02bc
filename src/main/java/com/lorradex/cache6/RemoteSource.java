/*
 * Lets a CacheEntry cross the same Function boundary as the cache and storage wrappers. An
 * instance built from a CacheEntry answers apply requests, with code 1 running getFile and code 2
 * running getLength on that entry, and an instance built from a Function sends those same requests
 * from its own getFile and getLength.
 */
package com.lorradex.cache6;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.File;
import java.util.function.Function;

@ClassMeta(values = {0, 1, 1845, 5})
@ATSKeep
public class RemoteSource implements CacheEntry, Function {

    public RemoteSource(CacheEntry entry) {
        this.entry = entry;
    }

    public RemoteSource(final Function function) {
        this.function = function;
    }

    // Key 0 holds the method code of the call to run on the local entry.
    @Override
    public Object apply(Object input) {
        SparseArray args = (SparseArray) input;
        int method = (int) args.get(0);
        switch (method) {
            case 1: {
                File result = entry.getFile();
                return result;
            }
            case 2: {
                long result = entry.getLength();
                return result;
            }
            default:
                return null;
        }
    }

    // Set only by the CacheEntry constructor and read by apply; the function field is set only by
    // the Function constructor and read by the getters.
    public volatile CacheEntry entry;
    public volatile Function function;

    @Override
    public int hashCode() {
        // Hashing and equals follow the function first, then the entry, then identity.
        if (function != null) {
            return function.hashCode();
        }
        if (entry != null) {
            return entry.hashCode();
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
        if (entry != null) {
            return o.equals(entry);
        }
        return super.equals(o);
    }

    @Override
    public File getFile() {
        SparseArray args = new SparseArray();
        args.put(0, 1);
        File ret = (File) function.apply(args);
        return ret;
    }

    @Override
    public long getLength() {
        SparseArray args = new SparseArray();
        args.put(0, 2);
        long ret = 0;
        Object retObj = function.apply(args);
        // A null reply, such as one from an unknown code, gives a length of 0.
        if (retObj != null) {
            ret = ((long) (Long) retObj);
        }
        return ret;
    }
}
