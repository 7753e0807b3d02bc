/*
 * Reads Android system properties by reflection on android.os.SystemProperties. The constructor
 * loads the class and the string getter, and availability depends only on that succeeding. The
 * int, long and boolean getters are looked up on first use and cached in their fields. Every
 * reflective failure becomes null, which the typed getters replace with 0, 0L or false, and writes
 * are ignored.
 */
package com.lorradex.sysprops;

import com.lorradex.bridge4.KeyValueStore;
import com.lorradex.meta.ClassMeta;

import java.lang.reflect.Method;

/**
 * 系统属性读取器
 * 使用反射访问系统属性
 * 
 * 本地配置读取: 通过反射调用 android.os.SystemProperties
 */
@ClassMeta(value = {0, 1, 590, 26})
public class SystemPropertiesReader implements KeyValueStore {
    public Class systemPropertiesClass;
    public Method getMethod;
    public Method getIntMethod;
    public Method getLongMethod;
    public Method getBooleanMethod;
    public boolean available;

    public SystemPropertiesReader() {
        super();
        try {
            this.systemPropertiesClass = this.getClass().getClassLoader().loadClass("android.os.SystemProperties");
            this.getMethod = this.systemPropertiesClass.getDeclaredMethod("get", String.class);
            this.getMethod.setAccessible(true);
            this.available = true;
        } catch (Exception e) {
            this.systemPropertiesClass = null;
            this.available = false;
        }
    }

    private Method findMethod(String name, Class<?>... paramTypes) {
        try {
            // If the class failed to load, the null class makes this lookup throw, and the method
            // returns null.
            Method method = this.systemPropertiesClass.getDeclaredMethod(name, paramTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    private <T> T readValue(Method method, Object... args) {
        if (method != null) {
            try {
                // The methods looked up here are static, so invoke ignores the receiver argument.
                return (T) method.invoke(this.systemPropertiesClass, args);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public boolean isAvailable() {
        return this.available;
    }

    @Override
    public String getValue(String key) {
        // Returns null when the class or method is missing or the call fails.
        return (String) readValue(this.getMethod, key);
    }

    @Override
    public void putValue(String key, String value) {
    }

    @Override
    public int getIntValue(String key) {
        // A failed lookup leaves the field null, so the lookup is tried again on every call.
        if (this.getIntMethod == null) {
            this.getIntMethod = findMethod("getInt", String.class, Integer.TYPE);
        }
        // 0 is passed as the property's default, so a missing key and a failed call both read as
        // 0.
        Integer val = (Integer) readValue(this.getIntMethod, key, 0);
        return val != null ? val : 0;
    }

    @Override
    public long getLongValue(String key) {
        if (this.getLongMethod == null) {
            this.getLongMethod = findMethod("getLong", String.class, Long.TYPE);
        }
        Long val = (Long) readValue(this.getLongMethod, key, 0L);
        return val != null ? (long) val : 0L;
    }

    @Override
    public boolean getBooleanValue(String key) {
        if (this.getBooleanMethod == null) {
            this.getBooleanMethod = findMethod("getBoolean", String.class, Boolean.TYPE);
        }
        // false serves both as the property default and as the failure result.
        Boolean val = (Boolean) readValue(this.getBooleanMethod, key, false);
        return val != null ? val : false;
    }
}
