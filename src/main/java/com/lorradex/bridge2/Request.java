package com.lorradex.bridge2;

/**
 * Timing of one load, in milliseconds.
 */
public interface Request {
    long getStartTime();

    long getEndTime();

    long getDuration();
}
