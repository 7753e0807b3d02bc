/*
 * Single-method callback interface whose onEvent takes no arguments and returns nothing.
 */
package com.lorradex.uv;

public interface Callback {
    void onEvent();
}
