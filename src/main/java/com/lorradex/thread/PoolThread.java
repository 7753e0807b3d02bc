package com.lorradex.thread;

/**
 * A worker thread of the SDK's pools, built by PriorityThreadFactory.
 */
public class PoolThread extends Thread {

    public PoolThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, target, name, stackSize);
    }
}
