package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.JifenRemarkActivity;
import com.tormelin.reader.activity.NdActionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import contentserver.ContentServer;

/** The credit log (ndaction:tojifendetail) lists what the stand-in recorded for a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditLogJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void creditLogShowsTheSignInCredits() throws Exception {
        server = StandIn.start();
        server.accounts.handle(3503, new HashMap<>());
        int credits = server.accounts.credits();

        Intent act = new Intent(RuntimeEnvironment.getApplication(), NdActionActivity.class)
                .putExtra(NdActionActivity.EXTRA_ACT, "ndaction:tojifendetail()");
        NdActionActivity host = Robolectric.buildActivity(NdActionActivity.class, act).setup().get();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(JifenRemarkActivity.class.getName(), next.getComponent().getClassName());

        JifenRemarkActivity log = Robolectric.buildActivity(JifenRemarkActivity.class, next).setup().get();
        ListView list = log.findViewById(R.id.list);
        StandIn.await(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        TextView sum = log.findViewById(R.id.jifen_sum);
        assertEquals(log.getString(R.string.jifen_log_sum, credits, 0), sum.getText().toString());
    }
}
