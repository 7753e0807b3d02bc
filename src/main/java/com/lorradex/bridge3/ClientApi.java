package com.lorradex.bridge3;

/**
 * The owner a Preferences reports: the publisher of the app. ClientBridge carries it across a
 * Function.
 */
public interface ClientApi {

    // The device id the publisher knows this device by.
    String getDid();
}
