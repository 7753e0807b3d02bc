package com.lorradex.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the image engine shares across requests: the load threads, the main-thread handler and
 * the default cache sizes.
 */
public final class LoaderEnvironment {

    private static volatile LoaderEnvironment current;

    public final ExecutorService executor;
    public final Handler mainHandler;
    public final int imageCacheBytes;
    public final int byteCacheBytes;

    // Built on first use, so TaskManager fields can ask for it before the SDK is started.
    public static LoaderEnvironment current() {
        if (current == null) {
            synchronized (LoaderEnvironment.class) {
                if (current == null) {
                    current = new LoaderEnvironment();
                }
            }
        }
        return current;
    }

    private LoaderEnvironment() {
        // Three loaders; queued loads run by priority, highest first (see ImageRequest).
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "image_load_" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        mainHandler = new Handler(Looper.getMainLooper());
        // Decoded bitmaps may take an eighth of the heap, undecoded bytes a sixteenth.
        long heap = Runtime.getRuntime().maxMemory();
        imageCacheBytes = (int) Math.min(heap / 8, Integer.MAX_VALUE);
        byteCacheBytes = (int) Math.min(heap / 16, Integer.MAX_VALUE);
    }
}
