/*
 * Reward records plus the paging info used to load further pages.
 */
package com.tormelin.beandata.pay;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 40017 (reward records).
 */
public class Response_40017 implements Serializable {
    public List<RewardLog> content;
    /**
     * Uses the Pagination type nested in BaseNdData.
     */
    public com.tormelin.netprotocol.BaseNdData.Pagination pageinfo;

    /**
     * One reward record.
     */
    public static class RewardLog implements Serializable {
        public String resName;
        public String rewardNum;
        /**
         * A long, unlike the text fields around it; its unit is not fixed here.
         */
        public long addTime;
        public String actionUrl;
    }
}
