/*
 * Runnable counterpart of PrioritizedCallable, required by PriorityThreadPool's Runnable submit
 * overloads. Its priorities default as in PriorityBase.
 */
package com.tormelin.common.priority;

/**
 * 带优先级的runnable
 *
 */
public abstract class PrioritizedRunnable extends PriorityBase implements Runnable {

    public PrioritizedRunnable() {
        super();
    }

    public PrioritizedRunnable(int priority) {
        super(priority);
    }

    public PrioritizedRunnable(int priority, int secondaryPriority) {
        super(priority, secondaryPriority);
    }

}
