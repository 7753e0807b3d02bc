/*
 * Base for runnable tasks that carry a name and an integer priority and sort so that higher
 * priorities come first.
 */
package com.lorradex.task;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 182, 21})
public abstract class PrioritizedTask implements
        Comparable<PrioritizedTask>, Runnable {
    public int priority = 0;
    public String name;

    public PrioritizedTask(String name, int priority) {
        // 0 is replaced by the default 5, so new PrioritizedTask(n, 0) gets 5; setPriority stores
        // 0 as given.
        this.priority = priority == 0 ? 5 : priority;
        this.name = name;
    }

    public PrioritizedTask(String name) {
        this.priority = 5;
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public int compareTo(PrioritizedTask other) {
        // The order is reversed. With 8 against 5 this returns -1, so the 8 sorts first in an
        // ascending structure such as a priority queue; equal priorities give 0.
        if (this.getPriority() < other.getPriority()) {
            return 1;
        } else {
            return this.getPriority() > other.getPriority() ? -1 : 0;
        }
    }

    public String getName() {
        return this.name;
    }
}
