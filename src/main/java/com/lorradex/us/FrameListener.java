/*
 * Combines the DataCallback methods under a separate type and adds no methods of its own.
 */
package com.lorradex.us;

public interface FrameListener extends DataCallback {}
