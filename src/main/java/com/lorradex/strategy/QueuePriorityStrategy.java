package com.lorradex.strategy;

/**
 * Rotation mode 0: the queue serves the higher-priced ads first.
 */
public class QueuePriorityStrategy extends LoadStrategy {
    public QueuePriorityStrategy(int type) {
        super(type);
    }
}
