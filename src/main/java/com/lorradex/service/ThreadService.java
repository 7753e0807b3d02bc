package com.lorradex.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorradex.bridge4.ThreadDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The "thread_service": the SDK's executors and Handlers. Pools are built on first use and their
 * threads are named after the pool. post and postDelayed run on the worker thread, postToBackground
 * on the background pool.
 */
public class ThreadService implements ThreadDispatcher {
    private static final int CPU_COUNT = Math.max(2, Runtime.getRuntime().availableProcessors());

    private volatile ThreadPoolExecutor defaultExecutor;
    private volatile ThreadPoolExecutor backgroundExecutor;
    private volatile ThreadPoolExecutor ioExecutor;
    private volatile ExecutorService cachedExecutor;
    private volatile ScheduledExecutorService scheduledExecutor;
    private volatile Handler mainHandler;
    private volatile Handler workerHandler;

    @Override
    public ExecutorService getDefaultExecutor() {
        if (defaultExecutor == null) {
            synchronized (this) {
                if (defaultExecutor == null) {
                    defaultExecutor = newPool(CPU_COUNT, CPU_COUNT, "default");
                }
            }
        }
        return defaultExecutor;
    }

    @Override
    public ExecutorService getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            synchronized (this) {
                if (backgroundExecutor == null) {
                    backgroundExecutor = newPool(2, 2, "background");
                }
            }
        }
        return backgroundExecutor;
    }

    @Override
    public ExecutorService getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (this) {
                if (ioExecutor == null) {
                    ioExecutor = newPool(4, 4, "io");
                }
            }
        }
        return ioExecutor;
    }

    @Override
    public ExecutorService newExecutor(int corePoolSize, int maxPoolSize) {
        return newPool(corePoolSize, Math.max(corePoolSize, maxPoolSize), "custom");
    }

    @Override
    public Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    @Override
    public Handler getWorkerHandler() {
        if (workerHandler == null) {
            synchronized (this) {
                if (workerHandler == null) {
                    workerHandler = createHandler("worker");
                }
            }
        }
        return workerHandler;
    }

    // The UI thread is the main thread.
    @Override
    public Handler getUiHandler() {
        return getMainHandler();
    }

    @Override
    public ExecutorService getCachedExecutor() {
        if (cachedExecutor == null) {
            synchronized (this) {
                if (cachedExecutor == null) {
                    cachedExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("cached"));
                }
            }
        }
        return cachedExecutor;
    }

    @Override
    public ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            synchronized (this) {
                if (scheduledExecutor == null) {
                    scheduledExecutor = Executors.newScheduledThreadPool(1, new NamedThreadFactory("scheduled"));
                }
            }
        }
        return scheduledExecutor;
    }

    @Override
    public void postDelayed(Runnable runnable, int delayMillis) {
        getWorkerHandler().postDelayed(runnable, delayMillis);
    }

    @Override
    public void post(Runnable runnable) {
        getWorkerHandler().post(runnable);
    }

    @Override
    public void postToBackground(Runnable runnable) {
        getBackgroundExecutor().execute(runnable);
    }

    // A Handler on a new HandlerThread of this name; a null name gives the thread a numbered one.
    @Override
    public Handler createHandler(@Nullable String threadName) {
        return createNamedHandler(null, threadName);
    }

    // Messages go to the callback when one is given.
    @Override
    public Handler createNamedHandler(final MessageCallback callback, @Nullable String threadName) {
        HandlerThread thread = new HandlerThread(threadName != null ? threadName : "lorradex-handler-" + HANDLER_COUNT.incrementAndGet());
        thread.start();
        if (callback == null) {
            return new Handler(thread.getLooper());
        }
        return new Handler(thread.getLooper(), msg -> {
            callback.onMessage(msg);
            return true;
        });
    }

    // Ends the handler's thread once its queued messages have run. The main looper is never quit.
    @Override
    public void quitHandler(@NonNull Handler handler) {
        Looper looper = handler.getLooper();
        if (looper != Looper.getMainLooper()) {
            looper.quitSafely();
        }
    }

    // Resizes the default pool: "core_pool_size" and "max_pool_size", each kept when missing or
    // not positive.
    @Override
    public void applyConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) getDefaultExecutor();
        int core = config.optInt("core_pool_size", pool.getCorePoolSize());
        int max = config.optInt("max_pool_size", pool.getMaximumPoolSize());
        if (core <= 0) {
            core = pool.getCorePoolSize();
        }
        if (max <= 0) {
            max = pool.getMaximumPoolSize();
        }
        max = Math.max(core, max);
        // The maximum must never be below the core size, so the order of the two calls depends on
        // the direction of the change.
        if (max >= pool.getCorePoolSize()) {
            pool.setMaximumPoolSize(max);
            pool.setCorePoolSize(core);
        } else {
            pool.setCorePoolSize(core);
            pool.setMaximumPoolSize(max);
        }
    }

    // Removes the runnable from the worker thread's queue, where post and postDelayed put it.
    @Override
    public void removeCallbacks(Runnable runnable) {
        getWorkerHandler().removeCallbacks(runnable);
    }

    private static final AtomicInteger HANDLER_COUNT = new AtomicInteger();

    private static ThreadPoolExecutor newPool(int core, int max, String name) {
        // With an unbounded queue the pool grows only to its core size, so core threads time out
        // when idle instead.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.prefix = "lorradex-" + name + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
