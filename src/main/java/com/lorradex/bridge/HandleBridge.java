package com.lorradex.bridge;

/**
 * The listener a config2.RequestConfig carries for its request. The config only stores and hands
 * it back; no call is made on it.
 */
public interface HandleBridge {
}
