/*
 * The ranking list, the user's own entry, a link about the rules and a reward action link; all are
 * null until set.
 */
package com.tormelin.beandata.fans;

import java.io.Serializable;
import java.util.List;

/**
 * ResponseObject of 400141 (a book's fan ranking).
 */
public class Response_400141 implements Serializable {
    public List<com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse> fansRank;
    public CurrentUserFans currentUserFans;
    public String aboutFansRankUrl;
    public String rewardNdaction;
}
