package com.lorradex.listener;

/**
 * Told how a slot's ad request ended at the ad server: code 0 when ads came, else the server's
 * code (or a negative one for no URL or a failed request) with its message. It hears also of a
 * request that ends after the load has timed out, with timedOut set.
 */
public interface ResultListener {
    void onResult(int code, String message, boolean timedOut);
}
