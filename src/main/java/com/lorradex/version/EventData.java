package com.lorradex.version;

/**
 * One sampled event handed to the result and load callbacks; the callbacks only pass it on.
 */
public class EventData {
}
