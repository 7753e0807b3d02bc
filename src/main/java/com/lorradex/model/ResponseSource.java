package com.lorradex.model;

/**
 * Where a network result came from: the network itself or a cached answer.
 */
public enum ResponseSource {
    NETWORK,
    CACHE
}
