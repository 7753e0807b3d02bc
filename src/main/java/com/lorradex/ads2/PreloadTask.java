/*
 * Runs one preload for a Preloader as a named, prioritized task. run passes the stored context,
 * callback and flag to Preloader.preload, with false as the fourth argument, then counts down the
 * latch that another thread waits on.
 */
package com.lorradex.ads2;

import android.content.Context;

import com.lorradex.meta.ClassMeta;
import com.lorradex.task.PrioritizedTask;

import java.util.concurrent.CountDownLatch;

@ClassMeta(value = {0, 1, 513, 205})
public class PreloadTask extends PrioritizedTask {
    public final Context context;
    public final Preloader.Callback callback;
    public final boolean flag;
    public final CountDownLatch latch;
    public final Preloader outer;

    public PreloadTask(Preloader outer, String name, Context ctx,
                       Preloader.Callback callback, boolean flag, CountDownLatch latch) {
        super(name);
        this.outer = outer;
        this.context = ctx;
        this.callback = callback;
        this.flag = flag;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Runs the preload on this worker, then releases the waiting thread.
        Preloader.preload(outer,context, callback, false, flag);
        // Reached only when preload returns normally; a thrown exception skips the countdown.
        latch.countDown();
    }
}
