package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.activity.NdActionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import contentserver.ContentServer;

/** The welfare centre signs the user in once a day; the credits and the days in a row count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WelfareSignInJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
    }

    private FragmentWrapperActivity openWelfareCentre() throws Exception {
        Intent act = new Intent(RuntimeEnvironment.getApplication(), NdActionActivity.class)
                .putExtra(NdActionActivity.EXTRA_ACT, "ndaction:tojifencenter()");
        NdActionActivity host = Robolectric.buildActivity(NdActionActivity.class, act).setup().get();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
        FragmentWrapperActivity page = Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup().get();
        TextView credit = page.findViewById(R.id.txt_credit);
        StandIn.await(() -> credit.getText().length() > 0);
        return page;
    }

    @Test
    public void signInCountsOnceADay() throws Exception {
        server = StandIn.start();
        FragmentWrapperActivity today = openWelfareCentre();
        int credits = server.accounts.credits();
        assertTrue(credits > 0);
        assertEquals(String.valueOf(credits), ((TextView) today.findViewById(R.id.txt_credit)).getText().toString());

        openWelfareCentre();
        assertEquals(credits, server.accounts.credits());

        server.accounts.setToday(LocalDate.now().plusDays(1));
        FragmentWrapperActivity tomorrow = openWelfareCentre();
        assertTrue(server.accounts.credits() > credits);
        assertEquals(tomorrow.getString(com.fenberen.pay.base.R.string.n_days, 2),
                ((TextView) tomorrow.findViewById(R.id.tv_continue)).getText().toString());
    }
}
