/*
 * Generic key-value store with put, get, remove, contains, clear and fractional trimming.
 */
package com.lorradex.bridge2;

public interface CacheStore<K, V> {
    boolean put(K key, V value);

    V get(K key);

    void clear();

    boolean remove(K key);

    boolean contains(K key);

    void trimToFraction(double fraction);
}
