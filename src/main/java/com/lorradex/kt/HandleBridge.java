package com.lorradex.kt;

/**
 * Base of the view callbacks in us; declares nothing of its own.
 */
public interface HandleBridge {
}
