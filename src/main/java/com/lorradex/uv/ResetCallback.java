/*
 * Single-method interface carrying a reset notification that takes no arguments and returns
 * nothing.
 */
package com.lorradex.uv;

public interface ResetCallback {
    void onReset();
}
