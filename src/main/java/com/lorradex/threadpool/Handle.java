package com.lorradex.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * builds the pools of TaskExecutor
 *
 */
public class Handle {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    // Waiting tasks are kept in priority order, so a queued HIGHT task runs before queued NORMAL
    // and LOW ones. Idle threads exit after 30 seconds.
    public static ThreadPoolExecutor newCpuPool() {
        int size = Math.max(2, CPU_COUNT);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new PriorityThreadFactory(Prioritized.Priority.NORMAL, "cpu"));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ThreadPoolExecutor newNetPool() {
        int size = Math.max(2, CPU_COUNT);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(Prioritized.Priority.NORMAL, "net"));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ScheduledExecutorService newScheduledPool() {
        return new ScheduledThreadPoolExecutor(1, new PriorityThreadFactory(Prioritized.Priority.LOW, "scheduled"));
    }
}
