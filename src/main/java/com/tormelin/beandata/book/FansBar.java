/*
 * Reuses the fan rank entry type nested in Response_40010; the two URL fields and the list stay
 * null until set.
 */
package com.tormelin.beandata.book;

import com.tormelin.beandata.chapterreward.Response_40010.FansRankResponse;

import java.util.List;

/**
 * The fans block at the top of the book detail page.
 */
public class FansBar {
    public String RewardUrl;
    public String AddMoreUrl;
    public List<FansRankResponse> topFansRank;
}
