/*
 * Gift text and claim state; surplusTime is a long beside its ready-made text surplusTimeStr, and
 * nothing here keeps the two in step.
 */
package com.tormelin.beandata.newwelfare;

import java.io.Serializable;

/**
 * Step one of the new-user welfare: the gift.
 */
public class NoviceFirstInfo implements Serializable {
    public String title;
    public String giftName;
    public String greetings;
    public String getBtnName;
    public boolean isGet;
    public long surplusTime;
    public String surplusTimeStr;
    public String surplusTitle;
}
