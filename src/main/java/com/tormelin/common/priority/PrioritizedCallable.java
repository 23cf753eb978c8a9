/*
 * Callable base that carries priorities through PriorityBase, which PriorityThreadPool.submit
 * requires. With no arguments it gets PRIORITY_MIN and secondary priority 0.
 */
package com.tormelin.common.priority;

import java.util.concurrent.Callable;

/**
 * 带优先级的callable
 */
public abstract class PrioritizedCallable<V> extends PriorityBase implements PriorityConstants, Callable<V> {

    public PrioritizedCallable() {
        super();
    }

    public PrioritizedCallable(int priority) {
        super(priority);
    }

    public PrioritizedCallable(int priority, int secondaryPriority) {
        super(priority, secondaryPriority);
    }
}
