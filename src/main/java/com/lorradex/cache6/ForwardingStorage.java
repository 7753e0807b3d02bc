/*
 * Bridges a Storage and a Function in both directions: apply decodes a SparseArray whose key 0
 * holds a method code from 1 to 12 and whose next keys hold arguments, and runs it on a local
 * Storage, while the Storage methods build the same requests and send them to a remote Function.
 * The codes in the encoding methods below must match the cases in apply, since each side relies on
 * the other's numbering. Unknown codes return null, and the calling methods turn a null reply for
 * a boolean, int or long into false or 0.
 */
package com.lorradex.cache6;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.io.File;
import java.io.InputStream;
import java.util.function.Function;

@ClassMeta(values = {0, 1, 1845, 21})
@ATSKeep
public class ForwardingStorage implements Storage, Function {

    // Key 0 holds the method code, the following keys hold its arguments.
    @Override
    public Object apply(Object input) {
        // Every case calls the storage field, which only the Storage constructor sets.
        SparseArray args = (SparseArray) input;
        int method = (int) args.get(0);
        switch (method) {
            case 1: {
                File result = storage.getDirectory();
                return result;
            }
            case 2: {
                String key = (String) args.get(1);
                byte[] value = (byte[]) args.get(2);
                boolean ret = storage.putBytes(key, value);
                return ret;
            }
            case 3: {
                String key = (String) args.get(1);
                String value = (String) args.get(2);
                boolean ret = storage.putString(key, value);
                return ret;
            }
            case 4: {
                String key = (String) args.get(1);
                byte[] result = storage.getBytes(key);
                return result;
            }
            case 5: {
                String key = (String) args.get(1);
                String result = storage.getString(key);
                return result;
            }
            case 6: {
                String key = (String) args.get(1);
                InputStream result = storage.openStream(key);
                return result;
            }
            case 7: {
                String key = (String) args.get(1);
                boolean result = storage.exists(key);
                return result;
            }
            case 8: {
                String key = (String) args.get(1);
                boolean ret = storage.remove(key);
                return ret;
            }
            case 9: {
                storage.clear();
                return null;
            }
            case 10: {
                // The limit is unboxed from a Double, matching setLimit, which puts the double at
                // key 1 and lets autoboxing wrap it.
                double limit = (double) args.get(1);
                storage.setLimit(limit);
                return null;
            }
            case 11: {
                // Primitive results are autoboxed here and unboxed again by getCount and getSize
                // on the calling side.
                int result = storage.getCount();
                return result;
            }
            case 12: {
                long result = storage.getSize();
                return result;
            }
            default:
                return null;
        }
    }

    // Set only by the Storage constructor; read by apply.
    public volatile Storage storage;

    public ForwardingStorage(Storage storage) {
        this.storage = storage;
    }

    public ForwardingStorage(final Function function) {
        this.function = function;
    }

    @Override
    public int hashCode() {
        // The function comes first, then the storage, then identity; equals checks in the same
        // order, so both agree on which target they follow.
        if (function != null) {
            return function.hashCode();
        }
        if (storage != null) {
            return storage.hashCode();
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
        if (storage != null) {
            return o.equals(storage);
        }
        return super.equals(o);
    }

    // Set only by the Function constructor; every Storage method below sends its request through
    // it.
    public volatile Function function;

    @Override
    public boolean putString(String key, String value) {
        SparseArray args = new SparseArray();
        args.put(0, 3);
        args.put(1, key);
        args.put(2, value);
        // Code 3 must match the putString case in apply; a null reply counts as a failed write.
        Object retObj = function.apply(args);
        if (retObj != null) {
            return (Boolean) retObj;
        }
        return false;
    }

    @Override
    public File getDirectory() {
        SparseArray args = new SparseArray();
        args.put(0, 1);
        // Reference results are cast straight from the reply, so a null reply gives null to the
        // caller.
        File ret = (File) function.apply(args);
        return ret;
    }

    @Override
    public String getString(String key) {
        SparseArray args = new SparseArray();
        args.put(0, 5);
        args.put(1, key);
        String ret = (String) function.apply(args);
        return ret;
    }

    @Override
    public InputStream openStream(String key) {
        SparseArray args = new SparseArray();
        args.put(0, 6);
        args.put(1, key);
        InputStream ret = (InputStream) function.apply(args);
        return ret;
    }

    @Override
    public boolean exists(String key) {
        SparseArray args = new SparseArray();
        args.put(0, 7);
        args.put(1, key);
        Object retObj = function.apply(args);
        if (retObj != null) {
            return (Boolean) retObj;
        }
        return false;
    }

    @Override
    public void setLimit(double limit) {
        SparseArray args = new SparseArray();
        args.put(0, 10);
        args.put(1, limit);
        // The reply is ignored because setLimit returns nothing; code 10 carries the limit at key
        // 1.
        function.apply(args);
    }

    @Override
    public void clear() {
        SparseArray args = new SparseArray();
        args.put(0, 9);
        function.apply(args);
    }

    @Override
    public byte[] getBytes(String key) {
        SparseArray args = new SparseArray();
        args.put(0, 4);
        args.put(1, key);
        byte[] ret = (byte[]) function.apply(args);
        return ret;
    }

    @Override
    public int getCount() {
        SparseArray args = new SparseArray();
        args.put(0, 11);
        int ret = 0;
        // A null reply leaves the count at 0 instead of failing on unboxing.
        Object retObj = function.apply(args);
        if (retObj != null) {
            ret = ((int) (Integer) retObj);
        }
        return ret;
    }

    @Override
    public boolean putBytes(String key, byte[] value) {
        SparseArray args = new SparseArray();
        args.put(0, 2);
        args.put(1, key);
        args.put(2, value);
        Object retObj = function.apply(args);
        if (retObj != null) {
            return (Boolean) retObj;
        }
        return false;
    }

    @Override
    public boolean remove(String key) {
        SparseArray args = new SparseArray();
        args.put(0, 8);
        args.put(1, key);
        Object retObj = function.apply(args);
        if (retObj != null) {
            return (Boolean) retObj;
        }
        return false;
    }

    @Override
    public long getSize() {
        SparseArray args = new SparseArray();
        args.put(0, 12);
        long ret = 0;
        Object retObj = function.apply(args);
        if (retObj != null) {
            // The reply is cast to Long, which is what apply returns for code 12 after boxing
            // storage.getSize(); any other boxed type would fail this cast.
            ret = ((long) (Long) retObj);
        }
        return ret;
    }
}
