package com.lorradex.bridge2;

/**
 * Receives the steps of a load as an event code and its data.
 */
public interface Listener {
    void onEvent(int event, Object data);
}
