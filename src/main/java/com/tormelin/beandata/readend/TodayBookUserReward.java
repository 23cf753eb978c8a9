/*
 * Nick, head image and amount, with the amount kept as a string.
 */
package com.tormelin.beandata.readend;

import java.io.Serializable;

/**
 * A tip given to the book today.
 */
public class TodayBookUserReward implements Serializable {
    public String nick;
    public String headImg;
    public String rewardAmount;
}
