/*
 * Carries one reward and its optional display text into the barrage; every item reports type 0.
 */
package com.tormelin.reader.chapterreward;

import com.tormelin.beandata.readend.TodayBookUserReward;

/**
 * 打赏弹幕
 */

public class RewardDisplayItem implements com.orient.tea.barragephoto.model.DataSource {
    public TodayBookUserReward reward;
    public String text;

    @Override
    public int getType() {
        return 0;
    }
}
