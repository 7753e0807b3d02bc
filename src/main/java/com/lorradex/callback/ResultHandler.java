package com.lorradex.callback;

/**
 * Converts a stored item on its way in or out of an ItemStore. FunctionResultHandler carries
 * onResult as code 1.
 */
public interface ResultHandler {
    Object onResult(Object value);
}
