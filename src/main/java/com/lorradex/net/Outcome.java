/*
 * Read-only view of an operation's result: success and cancel flags, a code, a message, a payload,
 * a source and a throwable.
 */
package com.lorradex.net;

public interface Outcome {

    boolean isSuccess();

    int getCode();

    String getMessage();

    boolean isCancelled();

    byte[] getPayload();

    String getSource();

    Throwable getThrowable();

}
