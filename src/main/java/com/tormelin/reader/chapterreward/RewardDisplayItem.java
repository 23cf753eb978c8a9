package com.tormelin.reader.chapterreward;

import com.tormelin.beandata.readend.TodayBookUserReward;

/**
 * 打赏弹幕
 */

public class RewardDisplayItem implements com.orient.tea.barragephoto.c.a {
    public TodayBookUserReward reward;
    public String text;

    @Override
    public int a() {
        return 0;
    }
}
