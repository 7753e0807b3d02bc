package com.lorradex.bridge3;

/**
 * The policy a Preferences reports. Callers only pass it along; ResponseBridge carries it across a
 * Function.
 */
public interface RecordInfo {
}
