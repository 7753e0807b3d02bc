package com.lorradex.strategy;

/**
 * Rotation mode 1: the queue serves ads whose material is downloaded first.
 */
public class QueueDownloadStrategy extends LoadStrategy {
    public QueueDownloadStrategy(int type) {
        super(type);
    }
}
