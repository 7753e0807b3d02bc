/*
 * Named string key-value store; ProviderRegistry indexes its instances by getName.
 */
package com.lorradex.pitaya;

public interface KeyValueProvider {

    // 获取名称
    String getName();

    // 根据键查找值
    String get(String key, String defaultValue);

    // 存储键值对
    void put(String key, String value, String defaultValue);
}
