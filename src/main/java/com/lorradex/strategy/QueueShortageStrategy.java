package com.lorradex.strategy;

/**
 * Rotation mode 3: the queue refills as soon as it runs short.
 */
public class QueueShortageStrategy extends LoadStrategy {
    public QueueShortageStrategy(int type) {
        super(type);
    }
}
