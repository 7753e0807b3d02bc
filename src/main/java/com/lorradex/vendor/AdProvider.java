package com.lorradex.vendor;

/**
 * The ad source a slot loads for (a mediation vendor's adapter): told of each load event.
 */
public interface AdProvider {
    void onEvent(AdEvent event);
}
