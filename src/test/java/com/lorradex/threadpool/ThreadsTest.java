/*
 * Checks the SDK's thread pools: tasks queued behind a fully busy cpu pool leave the queue by
 * priority, with a plain Runnable placed between a low and a high PrioritizedTask. Workers must be
 * PoolThreads with a per-pool name, normal priority and no daemon flag, while the scheduled pool's
 * threads run at minimum priority. PrioritizedTask and PriorityFuture ordering is checked
 * directly. The pools are reached through this package's TaskExecutor, while tasks go in through
 * com.lorradex.executor.TaskExecutor.execute, which the first test expects to feed the same cpu
 * pool.
 */
package com.lorradex.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.task.PrioritizedTask;
import com.lorradex.task.PriorityFuture;
import com.lorradex.thread.PoolThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {

    @Before
    public void start() {
        SdkContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts down started once it is running on a worker, then holds that worker until release
     * opens; the 10 second bound keeps a failed test from holding a worker for good, and an
     * interrupt just ends the wait.
     */
    private static PriorityTask blocker(final CountDownLatch started, final CountDownLatch release) {
        return new PriorityTask() {
            @Override
            public void run() {
                started.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
    }

    // Tasks queued behind a busy cpu pool run by priority, whichever entry queued them.
    @Test
    public void busyCpuPoolRunsQueuedTasksHighestPriorityFirst() throws Exception {
        TaskExecutor executor = TaskExecutor.getInstance();
        // One blocker per core thread fills the pool; only the first waits on releaseFirst, so
        // exactly one worker can be freed later while the rest stay held.
        int workers = TaskExecutor.cpuPool.getCorePoolSize();
        CountDownLatch started = new CountDownLatch(workers);
        CountDownLatch releaseFirst = new CountDownLatch(1);
        CountDownLatch releaseRest = new CountDownLatch(1);
        executor.execute(blocker(started, releaseFirst));
        for (int i = 1; i < workers; i++) {
            executor.execute(blocker(started, releaseRest));
        }
        // Once every blocker has started, no core worker is idle, so the three tasks below are
        // queued instead of being run at once.
        assertTrue(started.await(10, TimeUnit.SECONDS));

        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // Records which thread ran the high task so its name, priority and daemon flag can be
        // checked afterwards.
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(3);
        // The priority 1 task is queued first, so plain first-in, first-out order would run it
        // first and fail the order check.
        com.lorradex.executor.TaskExecutor.execute(new PrioritizedTask("low", 1) {
            @Override
            public void run() {
                order.add(getName());
                done.countDown();
            }
        });
        // A plain Runnable carries no priority; the expected order places it after priority 9 and
        // before priority 1.
        com.lorradex.executor.TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                order.add("normal");
                done.countDown();
            }
        });
        com.lorradex.executor.TaskExecutor.execute(new PrioritizedTask("high", 9) {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                order.add(getName());
                done.countDown();
            }
        });
        // One worker is freed, so it takes the queued tasks one by one in queue order.
        releaseFirst.countDown();
        // The test waits for all three tasks before opening releaseRest, so the other blockers
        // keep their workers until the order is settled.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Releasing the rest frees the remaining workers so they are not held into later tests.
        releaseRest.countDown();

        // The tasks were submitted as low, normal, high and must come out reversed.
        assertEquals(Arrays.asList("high", "normal", "low"), order);
        Thread t = worker.get();
        assertTrue(t instanceof PoolThread);
        // The name must read "cpu", digits, "-thread-", digits; the name is also the failure
        // message.
        assertTrue(t.getName(), t.getName().matches("cpu\\d+-thread-\\d+"));
        assertEquals(Thread.NORM_PRIORITY, t.getPriority());
        assertFalse(t.isDaemon());
    }

    @Test
    public void lowPriorityFactoryLowersItsThreads() throws Exception {
        // getInstance runs first so the static pools exist before scheduledPool is used.
        TaskExecutor.getInstance();
        // The Callable returns its own thread, so the test can inspect a thread the scheduled pool
        // created; the 1 ms delay sends it through the schedule path.
        Thread t = TaskExecutor.scheduledPool.schedule(new Callable<Thread>() {
            @Override
            public Thread call() {
                return Thread.currentThread();
            }
        }, 1, TimeUnit.MILLISECONDS).get(10, TimeUnit.SECONDS);
        assertEquals(Thread.MIN_PRIORITY, t.getPriority());
        assertTrue(t.getName().startsWith("scheduled"));
    }

    // Mended: equal priorities compared -1 both ways.
    @Test
    public void prioritizedTasksOfEqualPriorityTie() {
        // Built without a priority, a ties with b at 5 in both directions, so the one-argument
        // constructor gives priority 5.
        PrioritizedTask a = new PrioritizedTask("a") {
            @Override
            public void run() {
            }
        };
        PrioritizedTask b = new PrioritizedTask("b", 5) {
            @Override
            public void run() {
            }
        };
        PrioritizedTask high = new PrioritizedTask("high", 8) {
            @Override
            public void run() {
            }
        };
        assertEquals(0, a.compareTo(b));
        assertEquals(0, b.compareTo(a));
        // The higher priority compares as -1, so it sorts first in a priority queue whose head is
        // its least element.
        assertEquals(-1, high.compareTo(a));
        assertEquals(1, a.compareTo(high));
    }

    @Test
    public void priorityFuturesQueueByPriority() throws Exception {
        // One worker over a PriorityBlockingQueue: waiting tasks leave the queue in
        // PriorityFuture's compareTo order, not in submission order.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>());
        final CountDownLatch release = new CountDownLatch(1);
        // This priority 5 future takes the only worker and holds it until release opens, so the
        // three futures below all wait in the queue.
        pool.execute(new PriorityFuture<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                release.await(10, TimeUnit.SECONDS);
                return null;
            }
        }, 5, 0));
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        List<PriorityFuture<Integer>> futures = new ArrayList<>();
        // With -1 treated as 5, the expected run order is 9, then the -1 future, then 3.
        int[] priorities = {3, -1, 9};
        for (int i = 0; i < priorities.length; i++) {
            final int p = priorities[i];
            PriorityFuture<Integer> f = new PriorityFuture<>(new Callable<Integer>() {
                @Override
                public Integer call() {
                    order.add(p);
                    return p;
                }
            }, p, i + 1);
            futures.add(f);
            pool.execute(f);
        }
        release.countDown();
        // The -1 future still returns -1, because only its queue priority is defaulted; waiting on
        // it and on the priority 3 future, which runs last, ensures all three ran before order is
        // read.
        assertEquals(Integer.valueOf(-1), futures.get(1).get(10, TimeUnit.SECONDS));
        futures.get(0).get(10, TimeUnit.SECONDS);
        // -1 keeps the default priority 5.
        assertEquals(Arrays.asList(9, -1, 3), order);
        // The test created this pool itself, so it shuts it down here.
        pool.shutdown();
    }
}
