/*
 * FutureTask that carries a priority for ordering, with a default of 5, and a sequence number
 * given at construction. Its compareTo puts higher priorities first.
 */
package com.lorradex.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 182, 13})
public class PriorityFuture<V> extends FutureTask<V> implements
        Comparable {
    public int priority = 5;
    public int sequence;

    public PriorityFuture(Callable<V> callable, int priority, int seq) {
        super(callable);
        // -1 keeps the default priority
        if (priority != -1) {
            this.priority = priority;
        }
        this.sequence = seq;
    }

    public int comparePriority(PriorityFuture other) {
        // With 7 against 5 this returns -1, which places the 7 first in an ascending order; equal
        // priorities compare as 0.
        if (this.getPriority() < other.getPriority()) {
            return 1;
        } else {
            return this.getPriority() > other.getPriority() ? -1 : 0;
        }
    }

    public int getPriority() {
        return this.priority;
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a PriorityFuture; anything else fails the cast with
        // ClassCastException.
        return this.comparePriority((PriorityFuture) o);
    }
}
