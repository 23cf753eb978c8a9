/*
 * Singleton that hands out two independent increasing int counters, both starting at 1.
 */
package com.tormelin.common.priority;

public class SequenceGenerator implements PriorityConstants {
    private static SequenceGenerator instance;

    private int taskIdCounter;

    private int sequenceCounter;

    public static SequenceGenerator getInstance() {
        if (instance == null) {
            synchronized (SequenceGenerator.class) {
                if (instance == null) {
                    instance = new SequenceGenerator();
                }
            }
        }
        return instance;
    }

    private SequenceGenerator() {
        resetCounters();
    }

    private void resetCounters() {
        taskIdCounter = 1;
        sequenceCounter = 1;
    }

    /**
     * Synchronized, so concurrent callers get distinct values: the first call returns 1, the next
     * 2, and so on. After Integer.MAX_VALUE the counter wraps to negative values.
     */
    public synchronized int nextTaskId() {
        return taskIdCounter++;
    }

    public synchronized int nextSequence() {
        return sequenceCounter++;
    }

    /**
     * 重置计数器
     */
    public void reset() {
        // Sets both counters back to 1, so later ids repeat earlier ones.
        resetCounters();
    }
}
