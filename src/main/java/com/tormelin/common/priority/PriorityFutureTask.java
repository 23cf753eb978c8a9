/*
 * FutureTask that exposes the priorities of the PrioritizedCallable or PrioritizedRunnable it
 * wraps, so that PriorityThreadPool's PriorityBlockingQueue can order waiting tasks. Comparison
 * delegates to the wrapped task's compareTo. When the task finishes or is cancelled, the reference
 * is cleared, and afterwards its priorities read as 0.
 */
package com.tormelin.common.priority;

import java.util.concurrent.FutureTask;

public class PriorityFutureTask<V> extends FutureTask<V> implements Prioritizable, PriorityConstants, Comparable {

    private PriorityBase task;

    @Override
    public int compareTo(Object another) {
        // The queue compares its elements through this raw compareTo. Every element in the queue
        // must therefore be a PriorityFutureTask, or the cast throws ClassCastException.
        return comparePriority((PriorityFutureTask) another);
    }

    public PriorityFutureTask(PrioritizedCallable<V> callable) {
        super(callable);
        task = callable;
    }

    public PriorityFutureTask(final PrioritizedRunnable runnable, final V result) {
        super(runnable, result);
        task = runnable;
    }

    @Override
    public int getPriority() {
        return task != null ? task.getPriority() : 0;
    }

    @Override
    public int getSecondaryPriority() {
        return task != null ? task.getSecondaryPriority() : 0;
    }

    @Override
    public void destory() {
        if (task != null) {
            task.destory();
        }
    }

    public int comparePriority(PriorityFutureTask<V> another) {
        // The result stays 0 when either wrapped task has already been cleared by done(), so such
        // tasks compare as equal.
        int result = 0;
        if (this == another) {
            result = 0;
        } else if (another == null) {
            result = -1;
        } else if (task == null || another.task == null) {

        } else {
            result = task.compareTo(another.task);
        }
        return result;
    }

    @Override
    protected void done() {
        super.done();
        // done() runs on completion and on cancel. Clearing the field drops the wrapped task,
        // after which getPriority returns 0 and destory does nothing.
        task = null;
    }

}
