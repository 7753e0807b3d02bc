/*
 * Starts a ScheduledTask on the shared handler thread when the timestamp EventRecorder holds for
 * the type's mode is older than that type's interval, then stops it after a configured delay or
 * when the task reports it has finished. schedule picks the explicit or ambiguous timestamp, and
 * scheduleIfExpired builds the task, swaps it into the shared task field under the lock, clears
 * pending messages and posts message 1 carrying it. onMessage starts the task on message 1 and
 * posts message 2 with the same task. Message 2 and the finish callback stop the task only while
 * it is still current, so a message or callback for a replaced task changes nothing.
 */
package com.lorradex.scheduler;

import android.os.Message;

import com.lorradex.callback2.SdkContext;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.messaging.Callbacks.MessageCallback;
import com.lorradex.meta.ClassMeta;
import com.lorradex.record.EventRecorder;
import com.lorradex.thread.HandlerProvider;
import com.lorradex.task.MessageHandler;
import com.lorradex.task.ScheduledTask;

import org.json.JSONObject;

/**
 * 延迟任务调度器，基于 Handler + ScheduledTask 管理任务的启动与延迟终止。
 *
 * <pre>
 * 消息 1：启动任务，并延迟发送消息 2
 * 消息 2：停止任务
 * </pre>
 */
@ClassMeta(values = {0, 1, 527, 26})
public class DelayedTaskScheduler extends SchedulerBase implements MessageCallback {

    // Replaced on every expired schedule call. It is null when the status check fails or once the
    // task is stopped, and message 1 then does nothing. Guarded by this.
    public ScheduledTask task;
    // Bound to the looper of HandlerProvider's handler thread with this as callback, so onMessage
    // runs on that thread.
    public final MessageHandler handler;

    public DelayedTaskScheduler() {
        this.handler = new MessageHandler(
                HandlerProvider.getHandlerThread().getLooper(), this);
    }

    public void schedule(JSONObject config, int type) {
        // getInterval gives -1 when the cache config is null, so any non-negative elapsed time
        // counts as expired. Types outside 0–3 match neither branch below and schedule nothing.
        int interval = getInterval(type);
        if (isExplicit(type)) {
            long explicitTime = EventRecorder.getInstance().getExplicitTime();
            scheduleIfExpired(config, explicitTime, interval);
        } else if (isAmbiguous(type)) {
            long ambiguousTime = EventRecorder.getInstance().getAmbiguousTime();
            scheduleIfExpired(config, ambiguousTime, interval);
        }
    }

    private void scheduleIfExpired(JSONObject config, long lastTime, long interval) {
        // Example: lastTime 10000, interval 5000, now 16000 gives 6000 > 5000, so a task is
        // created; at now 15000 the gap is 5000 and nothing happens.
        if (System.currentTimeMillis() - lastTime > interval) {
            // Built before the lock is taken, since its status check and event recording need no
            // lock. It may be null, and then task becomes null and the posted message 1 is
            // ignored.
            ScheduledTask newTask = createTask();
            synchronized (this) {
                // The previous task's delayed stop is dropped below, so it is stopped here.
                if (task != null) {
                    task.stop(0);
                }
                task = newTask;
                handler.removeCallbacksAndMessages(null);
                // The task travels as msg.obj so onMessage can compare it by identity with the
                // current task.
                handler.sendMessage(handler.obtainMessage(1, newTask));
            }
        }
    }

    // Builds the task with the SDK context, 1 and the app config. If checkStatus(0) fails, it
    // records type 0 with the current time, stops the task and returns null.
    private ScheduledTask createTask() {
        ScheduledTask newTask = new ScheduledTask(
                SdkContext.getContext(),
                1,
                AppConfigHolder.getInstance().getConfig());
        if (!newTask.checkStatus(0)) {
            recordEvent(0,
                    System.currentTimeMillis(), 0);
            newTask.stop(0);
            return null;
        }
        return newTask;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
                synchronized (this) {
                    // Identity check: a message whose task was since replaced or cleared by a
                    // newer schedule call, the finish callback or message 2 is dropped.
                    if (task == null || msg.obj != task) return;
                    final ScheduledTask started = task;
                    // On finish, records type 1, cancels the pending delayed stop, then stops the
                    // task if it is still the current one.
                    started.start(new ScheduledTask.Callback() {
                        @Override
                        public void onFinished() {
                            recordEvent(1,
                                    System.currentTimeMillis(), 0);
                            synchronized (DelayedTaskScheduler.this) {
                                // The finish can arrive after message 2 or a newer schedule call
                                // has replaced the task. Type 1 is still recorded, but nothing
                                // else changes.
                                if (task != started) return;
                                if (handler != null) {
                                    handler.removeCallbacksAndMessages(null);
                                }
                                task.stop(0);
                                task = null;
                            }
                        }
                    });
                    // The delay comes from the cached config's "delay" key, 200 ms when the config
                    // is null or the key is missing.
                    JSONObject delayConfig = SdkContext.getCache().getConfig();
                    handler.sendMessageDelayed(handler.obtainMessage(2, started),
                            getDelay(delayConfig));
                }
                break;
            case 2:
                synchronized (this) {
                    // The break skips recordEvent, so type 3 is recorded only when this message
                    // really stops the current task.
                    if (task == null || msg.obj != task) break;
                    task.stop(0);
                    task = null;
                }
                // Passes 0 as the explicit time and the current time as the ambiguous time.
                recordEvent(3,
                        0, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }
}
