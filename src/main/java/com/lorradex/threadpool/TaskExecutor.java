/*
 * Lazily created singleton that builds a CPU pool, a network pool and a scheduled pool from
 * Handle's factory methods and runs PriorityTask instances on the CPU pool. The pools are static
 * but are assigned only in the constructor, so they stay null until the first getInstance call.
 */
package com.lorradex.threadpool;

import com.lorradex.meta.ClassMeta;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * <p>
 * put task to Thread Pool Executor For Task
 *
 */
@ClassMeta(ids = {0, 1, 2147, 19})
public class TaskExecutor {
    public static volatile TaskExecutor instance;
    public static volatile ThreadPoolExecutor cpuPool;
    public static volatile ThreadPoolExecutor netPool;
    public static volatile ScheduledExecutorService scheduledPool;
    public static final ConcurrentHashMap<String, PriorityTask> sCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, PriorityTask> rCache = new ConcurrentHashMap<>();

    // Double-checked locking on the class, with a volatile field, so only one instance is built
    // even when threads race.
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private TaskExecutor() {
        cpuPool = Handle.newCpuPool();
        netPool = Handle.newNetPool();
        scheduledPool = Handle.newScheduledPool();
    }

    // A null task throws IllegalArgumentException. If cpuPool is null the task is not run.
    public void execute(PriorityTask task) {
        if (task == null) {
            throw new IllegalArgumentException("param is not be null");
        }
        if (cpuPool != null) {
            cpuPool.execute(task);
        }
    }
}
