package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.reader.activity.NewWelfareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * New-user welfare (MainActivity's new_welfare icon): the page shows the stand-in's seven-day
 * programme, and taking the new-user gift is recorded once.
 */
@RunWith(RobolectricTestRunner.class)
public class NewWelfareJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pageShowsTheProgrammeAndTheGiftIsTakenOnce() throws Exception {
        server = StandIn.start();
        UserInfoData user = new UserInfoData();
        user.userId = server.accounts.userId();
        UserInfoManager.getInstance().setUserInfo(user); // what MainActivity's user load (1001) leaves

        NewWelfareActivity page = Robolectric.buildActivity(NewWelfareActivity.class).setup().get();
        TextView step2 = page.findViewById(R.id.step_2_title);
        StandIn.await(() -> step2.getText().length() > 0);
        assertEquals("Seven-day tasks", step2.getText().toString());
        TextView gift = page.findViewById(R.id.gift_title);
        assertEquals("100 coins", gift.getText().toString());

        page.findViewById(R.id.pick_gift).performClick();
        StandIn.await(() -> server.accounts.newUserGiftTaken());
        assertTrue(server.accounts.newUserGiftTaken());
    }
}
