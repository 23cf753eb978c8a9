/*
 * Contract for work items that carry a primary and a secondary priority and can be told to release
 * their resources through destory.
 */
package com.tormelin.common.priority;

/**
 * 优先级特征接口
 *
 */
public interface Prioritizable {

    public int getPriority();

    public int getSecondaryPriority();

    public void destory();
}
