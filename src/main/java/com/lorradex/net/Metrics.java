package com.lorradex.net;

/**
 * Counters of a call, all longs; CountersProxy carries them as opcodes 1 to 9.
 */
public interface Metrics {
    long getTotal();

    long getUsed();

    long getFree();

    long getMax();

    long getMin();

    long getAverage();

    long getPeak();

    long getCapacity();

    long getElapsed();
}
