/*
 * A title and a remark, both strings and null until set.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * A line of the daily reminder.
 */
public class TrailerRemarkInfo implements Serializable {
    public String trailerTitle;
    public String trailerRemark;
}
