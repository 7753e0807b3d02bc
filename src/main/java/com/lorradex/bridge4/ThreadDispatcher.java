/*
 * Declares threading services: shared executors (default, background, IO, cached, scheduled), a
 * sized executor factory, main, worker and UI Handlers, immediate, delayed and background task
 * posting, callback removal, named Handler creation and release, and JSON configuration.
 */
package com.lorradex.bridge4;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

//线程分发器
public interface ThreadDispatcher {

    /**
     * 获取默认线程池
     */
    ExecutorService getDefaultExecutor();

    /**
     * 获取后台线程池
     */
    ExecutorService getBackgroundExecutor();

    /**
     * 获取IO线程池
     */
    ExecutorService getIoExecutor();

    /**
     * 创建自定义线程池
     */
    ExecutorService newExecutor(int corePoolSize, int maxPoolSize);

    /**
     * 获取主线程Handler
     */
    Handler getMainHandler();

    /**
     * 获取工作线程Handler
     */
    Handler getWorkerHandler();

    /**
     * 获取UI线程Handler
     */
    Handler getUiHandler();

    /**
     * 获取缓存线程池
     */
    ExecutorService getCachedExecutor();

    /**
     * 获取定时任务线程池
     */
    ScheduledExecutorService getScheduledExecutor();

    /**
     * 延迟执行任务
     */
    void postDelayed(Runnable runnable, int delayMillis);

    /**
     * 立即执行任务
     */
    void post(Runnable runnable);

    /**
     * 在后台线程执行任务
     */
    void postToBackground(Runnable runnable);

    /**
     * 创建自定义Handler
     */
    Handler createHandler(@Nullable String threadName);

    /**
     * 创建带Callback的Handler
     */
    Handler createNamedHandler(MessageCallback callback, @Nullable String threadName);

    /**
     * 释放指定Handler
     */
    void quitHandler(@NonNull Handler handler);

    /**
     * 应用配置
     */
    void applyConfig(JSONObject config);

    /**
     * 移除指定Runnable
     */
    void removeCallbacks(Runnable runnable);

    /**
     * Receives Message objects for a Handler made by createNamedHandler; ThreadDispatcherProxy
     * wraps it in MessageBridge before sending it over its channel.
     */
    interface MessageCallback {
        void onMessage(Message msg);
    }
}
