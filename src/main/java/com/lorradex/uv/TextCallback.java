/*
 * Reports an outcome as a success flag, an int code and a text string together.
 */
package com.lorradex.uv;

public interface TextCallback {
    void onText(boolean success, int code, String text);
}
