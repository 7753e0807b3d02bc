/*
 * Base class for runnable tasks that carry a priority and an id, ordered so that a task with a
 * higher priority value compares as smaller and sorts first.
 */
package com.lorradex.threadpool;

import com.lorradex.meta.ClassMeta;

import java.util.UUID;

/**
 * <p>
 * use to task
 *
 */
@ClassMeta(ids = {0, 1, 2147, 8})
abstract public class PriorityTask implements Prioritized, Comparable, Runnable {

    public Priority priority;

    public String id; // task id

    public PriorityTask() {
        priority = Priority.NORMAL;
        // The id is a random UUID and the current nanoTime joined by a hyphen.
        id = UUID.randomUUID().toString() + "-" + String.valueOf(System.nanoTime());
    }

    public Priority getPriority() {
        return priority;
    }

    // HIGHT (3) against NORMAL (2) gives -1, the reverse gives 1, and equal values give 0.
    public int comparePriority(PriorityTask s1) {
        return getPriority().getValue() < s1.getPriority().getValue() ? 1 : getPriority().getValue() > s1.getPriority().getValue() ? -1 : 0;
    }

    // 将高优先级的排前面
    @Override
    public int compareTo(Object obj) {
        // An argument that is not a PriorityTask throws ClassCastException.
        PriorityTask s1 = (PriorityTask) obj;
        return comparePriority(s1);
    }
}
