package com.lorradex.net;

/**
 * Result listener of a request: onResult with the Response, or onError with a code, a message and
 * the cause.
 */
public interface CallbackHandler {
    void onResult(Response response);

    void onError(int code, String message, Throwable error);
}
