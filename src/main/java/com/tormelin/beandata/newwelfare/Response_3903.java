/*
 * Returns one DayTaskContentInfo, the same type used for the page's day entries.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * ResponseObject of 3903 (claiming a day's task).
 */
public class Response_3903 implements Serializable {
    public DayTaskContentInfo dayTaskContent;
}
