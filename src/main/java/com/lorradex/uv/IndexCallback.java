/*
 * Reports an int index, plus separate reset and clear notifications that take no arguments.
 */
package com.lorradex.uv;

public interface IndexCallback {

    void onIndex(int index);

    void onReset();

    void onClear();
}
