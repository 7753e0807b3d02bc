/*
 * Single-method interface signalling completion through an onDone call that takes no arguments.
 */
package com.lorradex.uv;

public interface SimpleCallback {
    void onDone();
}
