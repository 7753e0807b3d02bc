/*
 * Dispatches integer-keyed reflective calls to a target object. Subclasses supply a name, callers
 * register Methods by id and set a target, and call looks up the id and invokes the method. A
 * missing method, a missing target or any invocation failure returns null.
 */
package com.lorradex.dh;

import android.util.SparseArray;

import java.lang.reflect.Method;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 1502, 19})
public abstract class BaseBridge implements Bridge {
    public SparseArray<Method> methods = new SparseArray<>();
    public Object target;

    public abstract String getName();

    @Override
    public void setTarget(Object obj) {
        this.target = obj;
    }

    @Override
    public void registerMethod(int i, Method method) {
        this.methods.put(i, method);
    }

    // A Class target means the registered method is static.
    @Override
    public <T> T call(int i, Object... objArr) {
        Method method = this.methods.get(i);
        // Both a registered method and a target must be in place before call can return anything
        // but null.
        if (method == null || this.target == null) {
            getName();
            return null;
        }
        try {
            Object obj = this.target;
            if (obj instanceof Class) {
                return (T) method.invoke((Object) null, objArr);
            }
            // The cast to T is unchecked, so a wrong expected type fails at the caller, not inside
            // this try.
            return (T) method.invoke(obj, objArr);
        } catch (Throwable th) {
            getName();
            th.getMessage();
            return null;
        }
    }
}
