package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.user.UserInfoLiveData;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.NewWelfareActivity;
import com.tormelin.reader.fragment.ShelfFragment;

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
        StandIn.freshProcessState();
    }

    @Test
    public void pageShowsTheProgrammeAndTheGiftIsTakenOnce() throws Exception {
        server = StandIn.start();
        MainActivity main = (MainActivity) StandIn.openTab(ShelfFragment.class).requireActivity();
        StandIn.await(() -> UserInfoLiveData.getInstance().getValue() != null); // MainActivity's user load (1001)
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        main.findViewById(R.id.new_welfare).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewWelfareActivity.class.getName(), next.getComponent().getClassName());
        NewWelfareActivity page = Robolectric.buildActivity(NewWelfareActivity.class, next).setup().get();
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
