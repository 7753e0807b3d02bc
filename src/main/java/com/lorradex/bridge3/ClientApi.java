package com.lorradex.bridge3;

/**
 * The owner a Preferences reports. Callers only pass it along; ClientBridge carries it across a
 * Function.
 */
public interface ClientApi {
}
