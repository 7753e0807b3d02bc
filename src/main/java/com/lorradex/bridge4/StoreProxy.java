/*
 * Bridges a CipherCodec whose calls take and return Strings or byte arrays, plus a count, a flag
 * and a reset that returns nothing. Through a Function, each call becomes a SparseArray with its
 * id in slot 0 and its single argument, if any, in slot 1. On the other end, apply reads them back
 * and calls the same method on its proxy, which goes on to its own delegate or handler. This class
 * makes no copy of a byte[] it passes on.
 */
package com.lorradex.bridge4;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

// Forwards calls to a local delegate or, as numbered SparseArray messages, to a bridged Function.
@ClassMeta(value = {0, 1, 1941, 611})
@ATSKeep
public class StoreProxy
        implements CipherCodec, Function {
    // Ids 1 to 9 are each used once. The case order in apply differs from these values, which does
    // not matter.
    public static final int METH_DECODE = 7;
    public static final int METH_ENCODE = 6;
    public static final int METH_ENCRYPT = 4;
    public static final int METH_DECRYPT = 5;
    public static final int METH_IS_ACTIVE = 2;
    public static final int METH_SIGN = 9;
    public static final int METH_GET_COUNT = 3;
    public static final int METH_HASH_STRING = 8;
    public static final int METH_RESET = 1;

    // Control ids that only apply handles: -5 reads the current target, and -4 rebinds to the
    // Function in slot 1.
    public static final int METH_DELEGATE = -5;
    public static final int METH_BIND = -4;
    // Each constructor sets one of these fields, and a successful METH_BIND leaves only handler
    // set.
    public volatile Function handler;
    public volatile CipherCodec delegate;

    public StoreProxy(Function binder) {
        super();
        this.handler = binder;
    }

    public StoreProxy(CipherCodec listener) {
        super();
        this.delegate = (CipherCodec) listener;
    }

    @Override
    public Object apply(Object data) {
        SparseArray<Object> out = null;
        SparseArray<Object> in = (SparseArray<Object>) data;
        Object i0 = null;
        // Slot 0 must be an Integer; if it is missing, the unboxing fails before dispatch.
        Integer id = (Integer) in.get(0);

        switch (id.intValue()) {
            case METH_DELEGATE: // delegate
                return delegate != null ? delegate : handler;

            case METH_BIND: {
                Function function = (Function) in.get(1);
                // A null Function leaves the proxy bound as before.
                if (function != null) {
                    handler = function;
                    delegate = null;
                }
                break;
            }
            case METH_SIGN: // sign
                i0 = in.get(1);
                return sign((String) i0);
            case METH_GET_COUNT: // getCount
                return Integer.valueOf(getCount());
            case METH_HASH_STRING: // hashString
                i0 = in.get(1);
                return hashString((String) i0);
            case METH_IS_ACTIVE: // isActive
                return Boolean.valueOf(isActive());
            case METH_ENCODE: // encode
                i0 = in.get(1);
                return encode((String) i0);
            case METH_DECRYPT: // decrypt
                i0 = in.get(1);
                // The argument is cast to byte[], so the sender must put an array, not a String,
                // in slot 1 for ids 4 and 5.
                return decrypt((byte[]) i0);
            case METH_RESET: // reset
                reset();
                // reset has no result, so it breaks to the shared null return instead of returning
                // a value.
                break;
            case METH_DECODE: // decode
                i0 = in.get(1);
                return decode((String) i0);
            case METH_ENCRYPT: // encrypt
                i0 = in.get(1);
                return encrypt((byte[]) i0);
            default:
        }
        // Null here answers METH_BIND, reset and unknown ids.
        return out;
    }

    @Override
    public int hashCode() {
        // Hash and equality use handler first, then delegate, so proxies around one target hash
        // and compare alike.
        if (handler != null) {
            return handler.hashCode();
        } else if (delegate != null) {
            return delegate.hashCode();
        } else {
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (handler != null) {
            return obj.equals(handler);
        } else if (delegate != null) {
            return obj.equals(delegate);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public String sign(String a0) {
        CipherCodec delegate;
        // The volatile delegate is read once into a local, so a concurrent rebind cannot null it
        // between the check and the call.
        if ((delegate = this.delegate) != null) {
            return delegate.sign(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_SIGN);
            inp.put(1, a0);
            // With no delegate, handler must be set. The reply is cast to String, and null passes
            // through.
            return (String) handler.apply(inp);
        }
    }

    @Override
    public int getCount() {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.getCount();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_GET_COUNT);
            Object result;
            // A null reply counts as 0.
            return (result = handler.apply(inp)) != null ? ((Integer) result).intValue() : 0;
        }
    }

    @Override
    public String hashString(String a0) {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.hashString(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_HASH_STRING);
            inp.put(1, a0);
            return (String) handler.apply(inp);
        }
    }

    @Override
    public boolean isActive() {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.isActive();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_IS_ACTIVE);
            Object result;
            // A null reply reads as false.
            return (result = handler.apply(inp)) != null ? ((Boolean) result).booleanValue() : false;
        }
    }

    @Override
    public String encode(String a0) {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.encode(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_ENCODE);
            inp.put(1, a0);
            return (String) handler.apply(inp);
        }
    }

    @Override
    public byte[] encrypt(byte[] a0) {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.encrypt(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_ENCRYPT);
            inp.put(1, a0);
            // The reply must be a byte[] or null, and the array is returned as received.
            return (byte[]) handler.apply(inp);
        }
    }

    @Override
    public byte[] decrypt(byte[] a0) {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.decrypt(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_DECRYPT);
            inp.put(1, a0);
            return (byte[]) handler.apply(inp);
        }
    }

    @Override
    public String decode(String a0) {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            return delegate.decode(a0);
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_DECODE);
            inp.put(1, a0);
            return (String) handler.apply(inp);
        }
    }

    @Override
    public void reset() {
        CipherCodec delegate;
        if ((delegate = this.delegate) != null) {
            delegate.reset();
        } else {
            SparseArray<Object> inp = new SparseArray<Object>();
            inp.put(0, METH_RESET);
            // The reply to reset is ignored; the shown apply answers it with null.
            handler.apply(inp);
        }
        return;
    }
}
