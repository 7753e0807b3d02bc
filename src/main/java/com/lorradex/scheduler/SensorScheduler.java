/*
 * Compares the explicit timestamp with the given type's interval and, once it has expired, runs a
 * background job on TaskExecutor. The job builds a ScheduledTask, records type 1 or 0 depending on
 * whether checkStatus passed, and stops the task at once. No task is kept afterwards.
 */
package com.lorradex.scheduler;

import com.lorradex.callback2.SdkContext;
import com.lorradex.task.PrioritizedTask;
import com.lorradex.config.AppConfigHolder;
import com.lorradex.executor.TaskExecutor;
import com.lorradex.meta.ClassMeta;
import com.lorradex.record.EventRecorder;
import com.lorradex.task.ScheduledTask;

import org.json.JSONObject;

/**
 * 传感器调度器，继承自 SchedulerBase。
 * 间隔到期后在后台任务中创建、检查并停止 ScheduledTask。
 */
@ClassMeta(values = {0, 1, 527, 8})
public class SensorScheduler extends SchedulerBase {

    public void schedule(JSONObject config, int type) {
        int interval = getInterval(type);
        // The explicit timestamp is read whatever the type, while the interval depends on the
        // type. Types outside 0–3 get -1.
        long lastTime = EventRecorder.getInstance().getExplicitTime();
        long elapsed = System.currentTimeMillis() - lastTime;
        // Example: lastTime 1000, interval 3000, now 5000 gives an elapsed time of 4000 > 3000, so
        // the job is queued.
        if (elapsed > interval) {
            TaskExecutor.execute(new PrioritizedTask("reg_sensor") {
                @Override
                public void run() {
                    createTask();
                }
            });
        }
    }

    private ScheduledTask createTask() {
        ScheduledTask task = new ScheduledTask(
                SdkContext.getContext(),
                1,
                AppConfigHolder.getInstance().getConfig());
        // Passing the check records 1 and failing it records 0, each with the current time as
        // explicit time.
        boolean status = task.checkStatus(0);
        recordEvent(
                status ? 1 : 0,
                System.currentTimeMillis(), 0);
        // Stopping is wrapped so that an exception thrown by stop stays inside the background job.
        // The method always returns null.
        try {
            task.stop(0);
        } catch (Exception ignored) {
        }
        return null;
    }
}
