package com.lorradex.executor;

import com.lorradex.task.PrioritizedTask;
import com.lorradex.threadpool.Prioritized;
import com.lorradex.threadpool.PriorityTask;

/**
 * Static entry that runs tasks on the cpu pool of threadpool.TaskExecutor.
 */
public class TaskExecutor {

    public static void execute(Runnable task) {
        com.lorradex.threadpool.TaskExecutor.getInstance().execute(new RunnableTask(task, Prioritized.Priority.NORMAL));
    }

    // PrioritizedTask priorities are ints with 5 as the default: above 5 runs as HIGHT, below as
    // LOW.
    public static void execute(PrioritizedTask task) {
        int value = task.getPriority();
        Prioritized.Priority priority = value > 5 ? Prioritized.Priority.HIGHT
                : value < 5 ? Prioritized.Priority.LOW : Prioritized.Priority.NORMAL;
        com.lorradex.threadpool.TaskExecutor.getInstance().execute(new RunnableTask(task, priority));
    }

    static final class RunnableTask extends PriorityTask {
        final Runnable target;

        RunnableTask(Runnable target, Prioritized.Priority priority) {
            this.target = target;
            this.priority = priority;
        }

        @Override
        public void run() {
            target.run();
        }
    }
}
