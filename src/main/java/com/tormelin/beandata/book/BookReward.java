/*
 * Groups the tipping block's flag, action link, one AnInfo message and a list of tipper entries;
 * the list is null until set.
 */
package com.tormelin.beandata.book;

import java.util.ArrayList;

/**
 * The tipping block of the book detail page.
 */
public class BookReward {
    public boolean isShow;
    public String ndaction;
    public AnInfo anInfo;
    public ArrayList<RewardBookInfo> rewardInfo;

    public static class AnInfo {
        public String anHeadImg;
        public String message;
    }

    /**
     * Static nested, so entries can be created without a BookReward instance.
     */
    public static class RewardBookInfo {
        public String headImg;
        public String nick;
        public String anMessage;
        /**
         * Kept as a string, so the amount is shown as received rather than computed.
         */
        public String rewardAmount;
    }
}
