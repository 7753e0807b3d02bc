/*
 * Paired start and stop notifications that take no arguments, declared together in one interface.
 */
package com.lorradex.uv;

public interface StartStopCallback {
    void onStart();

    void onStop();
}
