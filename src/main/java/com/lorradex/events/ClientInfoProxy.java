/*
 * Bridges ClientInfo calls across a Function in both directions. A proxy built from a Function
 * implements ClientInfo: each getter puts a method index into slot 0 of a SparseArray and hands
 * that array to the function. A proxy built from a ClientInfo target is itself the Function: apply
 * reads the index back and calls the matching getter on the target. Both sides must use the same
 * index table (1 priority, 2 label, 3 code, 4 message, 5 tags), and each instance supports only
 * the role its constructor set up.
 */
package com.lorradex.events;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(ids = {0, 1, 180, 5})
@ATSKeep
public class ClientInfoProxy implements ClientInfo, Function {
    public ClientInfoProxy(Function function) {
        this.function = function;
    }

    public ClientInfoProxy(ClientInfo target) {
        this.delegate = target;
    }

    // Set only by the target constructor, and apply needs it to be non-null.
    public volatile ClientInfo delegate;

    public volatile Function function;

    @Override
    public Object apply(Object arg) {
        Object ret = null;
        // slot 0 holds the method index
        SparseArray map = (SparseArray) arg;
        // Slot 0 must hold an Integer, because a missing slot unboxes null and throws. An index
        // outside 1–5 matches no case, so apply returns null.
        switch ((int) map.get(0)) {
            case 1:
                ret = delegate.getPriority();
                break;
            case 2:
                ret = delegate.getLabel();
                break;
            case 3:
                ret = delegate.getCode();
                break;
            case 4:
                ret = delegate.getMessage();
                break;
            case 5:
                ret = delegate.getTags();

        }
        return ret;
    }

    @Override
    public int hashCode() {
        if (this.function != null) {
            return this.function.hashCode();
        } else if (this.delegate != null) {
            return this.delegate.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this.function != null) {
            return obj.equals(function);
        } else if (this.delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public java.lang.String getMessage() {
        SparseArray req = new SparseArray();
        req.put(0, 4);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.lang.String getLabel() {
        SparseArray req = new SparseArray();
        req.put(0, 2);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public int getCode() {
        SparseArray req = new SparseArray();
        req.put(0, 3);
        Object ret = this.function.apply(req);
        // A null reply, such as the one for an unknown index, becomes 0, and a reply that is not
        // an Integer fails the cast.
        return ret == null ? 0 : (int) ret;
    }

    @Override
    public int getPriority() {
        SparseArray req = new SparseArray();
        req.put(0, 1);
        Object ret = this.function.apply(req);
        return ret == null ? 0 : (int) ret;
    }

    @Override
    public java.util.List<java.lang.String> getTags() {
        SparseArray req = new SparseArray();
        req.put(0, 5);
        return (java.util.List<java.lang.String>) this.function.apply(req);
    }
}
