/*
 * Holds two priority levels and orders instances so that higher values come first. Because of this
 * ordering, a PriorityBlockingQueue hands out the highest-priority task first. The default
 * constructor gives PRIORITY_MIN with secondary priority 0.
 */
package com.tormelin.common.priority;

/**
 * 基本优先级实现
 *
 */
public class PriorityBase implements Prioritizable, PriorityConstants, Comparable<PriorityBase> {

    private int mPriority;
    private int mSecondaryPriority;

    public PriorityBase() {
        this(PRIORITY_MIN);
    }

    public PriorityBase(int priority) {
        this(priority, 0);
    }

    public PriorityBase(int priority, int secondaryPriority) {
        this.mPriority = priority;
        this.mSecondaryPriority = secondaryPriority;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public int getSecondaryPriority() {
        return mSecondaryPriority;
    }

    @Override
    public int compareTo(PriorityBase another) {
        // Ordering is descending: the primary priority is compared first and the secondary
        // priority breaks ties. (2,0) vs (1,5) gives -1, so (2,0) is dequeued first, and (1,2) vs
        // (1,1) also gives -1. A null argument gives -1. Fully equal pairs give 0, and
        // PriorityBlockingQueue does not guarantee any order among ties.
        int result = -1;
        if (this == another) {
            result = 0;
        } else if (another == null) {
            result = -1;
        } else {
            if (this.mPriority > another.mPriority) {
                result = -1;
            } else if (this.mPriority < another.mPriority) {
                result = 1;
            } else {
                if (this.mSecondaryPriority > another.mSecondaryPriority) {
                    result = -1;
                } else if (this.mSecondaryPriority < another.mSecondaryPriority) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * Empty by default. Subclasses can override it to release resources when the pool drops the
     * task from its queue.
     */
    @Override
    public void destory() {
        //do nothing
    }
}
