/*
 * Supplies the SDK's thread helpers: named normal-priority thread factories, a connectivity check
 * through the SDK's stored context, a pass-through to TaskExecutor for parallel work, and a lazily
 * built single-worker executor for ordered background tasks. Only post writes serialExecutor, and
 * it builds it once under the class lock.
 */
package com.lorradex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorradex.callback2.SdkContext;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.threadpool.Prioritized;
import com.lorradex.threadpool.PriorityThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    /**
     * Null until the first post. Because the field is volatile, the executor that post builds is
     * fully visible to other threads that later see a non-null value.
     */
    public static volatile ThreadPoolExecutor serialExecutor;

    public static ThreadFactory newThreadFactory(String name) {
        return new PriorityThreadFactory(Prioritized.Priority.NORMAL, name);
    }

    // True when the active network is connected. Without a context or the permission this is
    // false.
    public static boolean isOnline() {
        try {
            Context context = SdkContext.getContext();
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public static void runAsync(Runnable task) {
        TaskExecutor.execute(task);
    }

    // One worker and an unbounded queue, so posted tasks run one at a time in the order posted.
    public static void post(Runnable task) {
        if (serialExecutor == null) {
            synchronized (ThreadUtils.class) {
                // Checking again under the lock means two threads that both passed the first check
                // cannot build two executors.
                if (serialExecutor == null) {
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), newThreadFactory("sdk_serial"));
                    // Lets the single worker exit after 30 idle seconds, so no thread is kept
                    // while idle. A later post starts a new worker on the same queue, and order is
                    // kept.
                    executor.allowCoreThreadTimeOut(true);
                    serialExecutor = executor;
                }
            }
        }
        serialExecutor.execute(task);
    }
}
