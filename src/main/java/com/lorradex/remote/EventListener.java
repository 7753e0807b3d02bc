package com.lorradex.remote;

/**
 * Receives an event as two strings; StringPairProxy carries post as code 1.
 */
public interface EventListener {
    void post(String first, String second);
}
