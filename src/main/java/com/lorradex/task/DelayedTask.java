package com.lorradex.task;

/**
 * Wraps a Runnable posted with a delay and runs it when the delay has passed.
 */
public class DelayedTask implements Runnable {
    public final Runnable task;

    public DelayedTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task != null) {
            task.run();
        }
    }
}
