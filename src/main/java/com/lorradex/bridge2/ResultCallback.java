/*
 * Receives either a typed LoadResponse or an error code, message and Throwable.
 */
package com.lorradex.bridge2;

public interface ResultCallback<T> {
    void onResult(LoadResponse<T> response);

    void onError(int code, String message, Throwable error);
}
