/*
 * ThreadPoolExecutor whose queue is a PriorityBlockingQueue, so waiting work runs highest-priority
 * first. Each submit overload accepts only a PrioritizedRunnable or PrioritizedCallable, wraps it
 * in a PriorityFutureTask, and passes it to execute, so everything submitted can be compared in
 * the queue. The remove methods scan a snapshot of the queue and destroy, remove and cancel
 * matching waiting tasks. Tasks already taken by a worker before the snapshot are not touched.
 */
package com.tormelin.common.priority;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 优先级线程池
 *
 */
public class PriorityThreadPool extends ThreadPoolExecutor {

    /**
     * The queue parameter is typed as PriorityBlockingQueue so that waiting tasks are always
     * ordered. This queue is unbounded, so offers never fail and the executor does not start
     * threads beyond corePoolSize.
     */
    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                              PriorityBlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, PriorityBlockingQueue<Runnable> workQueue,
                              ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, PriorityBlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                              TimeUnit unit, PriorityBlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public Future<?> submit(Runnable task) {
        // A null task throws NullPointerException, as ThreadPoolExecutor does. A plain Runnable is
        // refused with IllegalArgumentException instead of being queued, because it carries no
        // priority to order by.
        if (task == null) {
            throw new NullPointerException();
        }

        if (!(task instanceof PrioritizedRunnable)) {
            throw new IllegalArgumentException();
        }

        // The result is null, so get() returns null once the runnable has run.
        PriorityFutureTask<?> ftask = new PriorityFutureTask<Object>((PrioritizedRunnable) task, null);
        execute(ftask);
        return ftask;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        if (task == null) {
            throw new NullPointerException();
        }

        if (!(task instanceof PrioritizedRunnable)) {
            throw new IllegalArgumentException();
        }

        // get() returns the given result after the runnable completes.
        PriorityFutureTask<T> ftask = new PriorityFutureTask<T>((PrioritizedRunnable) task, result);
        execute(ftask);
        return ftask;
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        if (task == null) {
            throw new NullPointerException();
        }

        if (!(task instanceof PrioritizedCallable)) {
            throw new IllegalArgumentException();
        }

        // The callable's return value becomes the Future's result.
        PriorityFutureTask<T> ftask = new PriorityFutureTask<T>((PrioritizedCallable<T>) task);
        execute(ftask);
        return ftask;
    }

    /**
     * Matches on the primary priority only, whatever the secondary priority is. destory must come
     * before cancel, because cancel triggers done(), which clears the wrapped task and would make
     * destory do nothing. cancel(false) marks the Future as cancelled for anyone waiting on it,
     * without interrupting.
     */
    public void removeByPriority(int priority) {
        BlockingQueue<Runnable> workQueue = getQueue();
        if (workQueue != null && workQueue instanceof PriorityBlockingQueue) {
            // toArray gives a snapshot, so removals and concurrent submissions do not disturb the
            // loop. A task that a worker takes after the snapshot is still destroyed and
            // cancelled, but not interrupted.
            Object[] runnables = workQueue.toArray();
            if (runnables != null) {
                for (Object r : runnables) {
                    if (r != null && r instanceof PriorityFutureTask) {
                        PriorityFutureTask<?> p = (PriorityFutureTask<?>) r;
                        if (p.getPriority() == priority) {
                            p.destory();
                            remove(p);
                            p.cancel(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the primary and the secondary priority must match. For example, (2,1) removes tasks
     * with priority 2 and secondary 1, and keeps (2,2).
     */
    public void removeByPriorities(int priority, int secondaryPriority) {
        BlockingQueue<Runnable> workQueue = getQueue();
        if (workQueue != null && workQueue instanceof PriorityBlockingQueue) {
            Object[] runnables = workQueue.toArray();
            if (runnables != null) {
                for (Object r : runnables) {
                    if (r != null && r instanceof PriorityFutureTask) {
                        PriorityFutureTask<?> p = (PriorityFutureTask<?>) r;
                        if (p.getPriority() == priority && p.getSecondaryPriority() == secondaryPriority) {
                            p.destory();
                            remove(p);
                            p.cancel(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every waiting PriorityFutureTask whatever its priority, in the same destory, remove,
     * cancel order.
     */
    public void removeAll() {
        BlockingQueue<Runnable> workQueue = getQueue();
        if (workQueue != null && workQueue instanceof PriorityBlockingQueue) {
            Object[] runnables = workQueue.toArray();
            if (runnables != null) {
                for (Object r : runnables) {
                    if (r != null && r instanceof PriorityFutureTask) {
                        PriorityFutureTask<?> p = (PriorityFutureTask<?>) r;
                        p.destory();
                        remove(p);
                        p.cancel(false);
                    }
                }
            }
        }
    }
}
