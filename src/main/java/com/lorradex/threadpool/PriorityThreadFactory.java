/*
 * Creates non-daemon PoolThread instances whose names come from a per-factory prefix and counter,
 * and whose thread priority comes from the factory's Prioritized priority. Each factory takes the
 * next number from a static counter when it is built, so factories get different prefixes. Each
 * thread then takes the next number from its factory's own counter. Low-priority factories get
 * minimum-priority threads; all others get normal or slightly lowered ones.
 */
package com.lorradex.threadpool;

import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;
import com.lorradex.thread.PoolThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * build priority thread factory
 *
 */
@ClassMeta(ids = {0, 1, 2147, 5})
public class PriorityThreadFactory implements ThreadFactory {
    // Shared by every factory and advanced once per constructor call, so the first factory gets 1
    // and the second gets 2.
    public static final AtomicInteger poolNumber = new AtomicInteger(1);
    public final ThreadGroup group;
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;
    public final Prioritized.Priority priority;

    public PriorityThreadFactory(Prioritized.Priority priority, String name) {
        this.priority = priority;
        SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, and otherwise the
        // caller's group.
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        if(TextUtils.isEmpty(name)){
            // With a null or empty name the first factory's prefix is "ttdefault-1-thread-", and
            // its first thread is named "ttdefault-1-thread-1".
            namePrefix = "ttdefault-" + poolNumber.getAndIncrement() + "-thread-";
        }else{
            // No separator is added after the name, so a name "io" on the second factory gives
            // "io2-thread-".
            namePrefix = name
                    + poolNumber.getAndIncrement()
                    + "-thread-";
        }

    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = new PoolThread(group, runnable,
                namePrefix + threadNumber.getAndIncrement(),
                0L);
        if (t.isDaemon())
            t.setDaemon(false);
        // A null priority takes the else branch.
        if(priority != null && priority.getValue() == Prioritized.Priority.LOW.getValue()){
            t.setPriority(Thread.MIN_PRIORITY);
        }else{
            // A thread that does not start at NORM_PRIORITY (5) is set to 3, and one that does
            // start at 5 stays at 5.
            if(t.getPriority() != Thread.NORM_PRIORITY){
                t.setPriority(Thread.NORM_PRIORITY - 2);
            }else{
                t.setPriority(Thread.NORM_PRIORITY);
            }
        }
        return t;
    }
}
