/*
 * Holds a sign-in response: an overall signed flag and one item per day listing the points, gift
 * and money rewards. Each item has setters for its three totals and a method that reduces those
 * totals to presence flags.
 */
package com.tormelin.beandata.sign;

import java.util.ArrayList;

public class Response_6002{
    public boolean hasSigned;
    public ArrayList<SignItem> items;
    public static class SignItem {
        public String title;
        public boolean isToday;
        public boolean hasSigned;
        public int dayFlag;
        public int extGainGift;
        public int extGainJiFen;
        public int extGainMoney;
        public int gainJiFen;
        public int gainGift;
        public int gainMoney;
        public int signCardGainGift;
        public int signCardGainJiFen;
        public int signCardGainMoney;
        public boolean signStatus;	// true 已经签到/false 未签到
        public boolean isLastDay;	// true 是最后一天/false 不是最后一天

        /**
         * These three totals feed getTypeFlags, and only positive values count, so zero or a
         * negative value leaves that kind's flag at 0.
         */
        public int totalGainMoney;
        public int totalGainJiFen;
        public int totalGainGift; 	// 0表示不存在这项，正数则表示具体数值

        public void setTotalGainGift(int totalGainGift) {
            this.totalGainGift = totalGainGift;
        }

        public void setTotalGainMoney(int totalGainMoney) {
            this.totalGainMoney = totalGainMoney;
        }

        public void setTotalGainJiFen(int totalGainJiFen) {
            this.totalGainJiFen = totalGainJiFen;
        }

        /**
         * The reward kinds of the day as {jifen, gift, coin}: 1 where that total is positive.
         */
        public int[] getTypeFlags() {
            // Example: totals of jifen 5, gift 0 and money 10 give {1, 0, 1}, and a new array is
            // built on each call.
            return new int[]{totalGainJiFen > 0 ? 1 : 0, totalGainGift > 0 ? 1 : 0, totalGainMoney > 0 ? 1 : 0};
        }

    }
}
