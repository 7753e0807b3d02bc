package com.lorradex.strategy;

/**
 * Rotation loading without a queue mode: the loads of the type share one queue.
 */
public class QueueStrategy extends LoadStrategy {
    public QueueStrategy(int type) {
        super(type);
    }
}
