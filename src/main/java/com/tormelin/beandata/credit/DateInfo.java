/*
 * date is text, stat is an int whose values are not defined here, and the booleans default to
 * false.
 */
package com.tormelin.beandata.credit;

import java.io.Serializable;

/**
 * One day of the sign-in week (3503).
 */
public class DateInfo implements Serializable {
    public String date;
    public int stat;
    public int jiFenNum;
    public boolean isToday;
    public boolean hasLottery;
}
