package com.lorradex.action;

/**
 * 识别方的状态键：页面 + 实例。同一页面的键有共同前缀。
 */
public final class KeyUtils {

    private KeyUtils() {
    }

    // Example: target "page1" and instance 7 give "page1#7".
    public static String buildKey(String target, int instanceId) {
        return buildPrefix(target) + instanceId;
    }

    public static String buildPrefix(String target) {
        return target + "#";
    }
}
