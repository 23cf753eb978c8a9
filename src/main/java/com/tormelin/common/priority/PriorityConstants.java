/*
 * Priority levels used with PriorityBase, where a larger value runs first.
 */
package com.tormelin.common.priority;

/**
 * 优先级相关常量
 *
 */
public interface PriorityConstants {

    /**
     * 一级优先级
     */
    public final static int PRIORITY_MIN = 0;//最低
    /**
     * Integer.MAX_VALUE, so it ranks ahead of HIGH, NORMAL and MIN.
     */
    public final static int PRIORITY_MAX = Integer.MAX_VALUE;//最高
    public final static int PRIORITY_HIGH = PRIORITY_MIN + 2;//高
    public final static int PRIORITY_NORMAL = PRIORITY_MIN + 1;//正常

    /**
     * 二级优先级
     */
    public final static int SECONDARY_HIGH = PRIORITY_HIGH;//高
    /**
     * Secondary levels reuse the primary values: HIGH is 2 and NORMAL is 1.
     */
    public final static int SECONDARY_NORMAL = PRIORITY_NORMAL;//正常
}
