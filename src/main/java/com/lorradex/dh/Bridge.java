package com.lorradex.dh;

import java.lang.reflect.Method;

/**
 * A host object whose methods the SDK calls by number: the host registers each method under its
 * number and sets the object (or its Class, for static methods) they are called on.
 */
public interface Bridge {

    void setTarget(Object obj);

    void registerMethod(int i, Method method);

    <T> T call(int i, Object... objArr);
}
