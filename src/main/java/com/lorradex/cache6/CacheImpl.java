/*
 * Serves the Cache operations by passing each entry to a CacheBackend, and answers the same
 * operations when called as a Function with a SparseArray holding a method code and its arguments.
 * Entry functions that come in through apply are wrapped in RemoteSource so the backend sees a
 * CacheEntry, and storages going out are wrapped in ForwardingStorage before they are returned.
 */
package com.lorradex.cache6;

import android.util.SparseArray;

import com.lorradex.backend.CacheBackend;
import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.File;
import java.util.function.Function;

@ClassMeta(values = {0, 1, 1845, 19})
@ATSKeep
public class CacheImpl implements Cache, Function {

    // Key 0 holds the method code, the following keys hold its arguments.
    @Override
    public Object apply(Object input) {
        SparseArray args = (SparseArray) input;
        int method = (int) args.get(0);
        switch (method) {
            case 1: {
                Object entry = args.get(1);
                // A non-null entry arrives as a Function and is wrapped so it can be read as a
                // CacheEntry; a null entry is passed through unchanged.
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

    public final CacheBackend delegate = new CacheBackend();

    @Override
    public Storage openEntry(CacheEntry entry) {
        return delegate.open(entry);
    }

    @Override
    public Storage openFile(final File directory, final long size) {
        // Builds an entry from the two arguments so the backend receives the same kind of request
        // as openEntry.
        return delegate.open(new CacheEntry() {
            @Override
            public File getFile() {
                return directory;
            }

            @Override
            public long getLength() {
                return size;
            }
        });
    }

    @Override
    public boolean contains(CacheEntry file) {
        return delegate.contains(file);
    }
}
