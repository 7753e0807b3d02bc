package com.lorradex.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread, after what is already queued there.
 */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
