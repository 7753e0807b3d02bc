/*
 * Carries EventInfo getter calls through a Function as SparseArray requests whose slot 0 names the
 * getter: 1 title, 2 body, 3 URL, 4 level, 5 size, 6 source, 7 category, 8 extras. The instance
 * built from a Function sends requests and casts each reply. The instance built from a target
 * serves those requests in apply. Both ends must use this same table, because a mismatched index
 * returns the wrong value or fails a cast.
 */
package com.lorradex.events;

import android.util.SparseArray;

import com.lorradex.meta.ClassMeta;
import com.lorradex.service.ATSKeep;

import java.util.function.Function;

@ClassMeta(ids = {0, 1, 180, 193})
@ATSKeep
public class EventInfoProxy implements EventInfo, Function {
    public EventInfoProxy(Function function) {
        this.function = function;
    }

    public EventInfoProxy(EventInfo target) {
        this.delegate = target;
    }

    public volatile EventInfo delegate;

    // Every getter needs this field; a proxy built from a target leaves it null until it is
    // assigned.
    public volatile Function function;

    @Override
    public Object apply(Object arg) {
        Object ret = null;
        // slot 0 holds the method index
        SparseArray map = (SparseArray) arg;
        switch ((int) map.get(0)) {
            case 1:
                ret = delegate.getTitle();
                break;
            case 2:
                ret = delegate.getBody();
                break;
            case 3:
                ret = delegate.getUrl();
                break;
            case 4:
                ret = delegate.getLevel();
                break;
            case 5:
                ret = delegate.getSize();
                break;
            case 6:
                ret = delegate.getSource();
                break;
            case 7:
                ret = delegate.getCategory();
                break;
            case 8:
                ret = delegate.getExtras();

        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Uses the function's hash first and the target's second, so a proxy hashes like whatever
        // it wraps.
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
            // Asks obj whether it equals the wrapped function. So for two proxies p1 and p2 over
            // the same function f, p1.equals(p2) runs p2.equals(f), which in turn runs
            // f.equals(f).
            return obj.equals(function);
        } else if (this.delegate != null) {
            return obj.equals(delegate);
        }
        return super.equals(obj);
    }

    @Override
    public java.lang.String getTitle() {
        SparseArray req = new SparseArray();
        req.put(0, 1);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.lang.String getCategory() {
        SparseArray req = new SparseArray();
        req.put(0, 7);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.lang.String getBody() {
        SparseArray req = new SparseArray();
        req.put(0, 2);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.lang.String getUrl() {
        SparseArray req = new SparseArray();
        req.put(0, 3);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public java.util.List getExtras() {
        SparseArray req = new SparseArray();
        req.put(0, 8);
        // Extras come back as a raw List, and nothing checks the type of its elements.
        return (java.util.List) this.function.apply(req);
    }

    @Override
    public int getSize() {
        SparseArray req = new SparseArray();
        req.put(0, 5);
        Object ret = this.function.apply(req);
        // Size and level are unboxed from the reply, and a null reply maps to 0.
        return ret == null ? 0 : (int) ret;
    }

    @Override
    public java.lang.String getSource() {
        SparseArray req = new SparseArray();
        req.put(0, 6);
        return (java.lang.String) this.function.apply(req);
    }

    @Override
    public int getLevel() {
        SparseArray req = new SparseArray();
        req.put(0, 4);
        Object ret = this.function.apply(req);
        return ret == null ? 0 : (int) ret;
    }
}
