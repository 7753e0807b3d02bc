package com.lorradex.fho;

import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * One serial worker for the perf monitors: tasks run one at a time on a single thread, in the
 * order of their due time, then of posting. Its callers keep their state unlocked because only
 * these tasks touch it.
 */
public final class TaskRunner {
    private static final PriorityQueue<Entry> QUEUE = new PriorityQueue<Entry>();
    private static long sequence;
    private static Thread worker;

    private TaskRunner() {
    }

    public static void post(Runnable task) {
        postDelayed(task, 0);
    }

    // A delay of 0 or less runs the task as soon as the tasks already due have run.
    public static void postDelayed(Runnable task, long delayMs) {
        if (task == null) {
            return;
        }
        long due = System.nanoTime() + Math.max(0, delayMs) * 1_000_000L;
        synchronized (QUEUE) {
            QUEUE.add(new Entry(task, due, sequence++));
            ensureWorker();
            QUEUE.notifyAll();
        }
    }

    // Drops every pending run of this task; a run already started goes on.
    public static void remove(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (QUEUE) {
            Iterator<Entry> it = QUEUE.iterator();
            while (it.hasNext()) {
                if (it.next().task == task) {
                    it.remove();
                }
            }
        }
    }

    private static void ensureWorker() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "perf-task-runner");
        worker.setDaemon(true);
        worker.start();
    }

    private static void loop() {
        while (true) {
            Runnable task;
            synchronized (QUEUE) {
                Entry head = QUEUE.peek();
                long wait = head == null ? -1 : head.due - System.nanoTime();
                if (head == null || wait > 0) {
                    try {
                        if (head == null) {
                            QUEUE.wait();
                        } else {
                            QUEUE.wait(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        }
                    } catch (InterruptedException ignore) {
                    }
                    continue;
                }
                task = QUEUE.poll().task;
            }
            try {
                task.run();
            } catch (Throwable ignore) {
                // One failing task must not stop the worker for the others.
            }
        }
    }

    private static final class Entry implements Comparable<Entry> {
        final Runnable task;
        final long due;
        final long seq;

        Entry(Runnable task, long due, long seq) {
            this.task = task;
            this.due = due;
            this.seq = seq;
        }

        @Override
        public int compareTo(Entry o) {
            if (due != o.due) {
                return due - o.due < 0 ? -1 : 1;
            }
            return Long.compare(seq, o.seq);
        }
    }
}
