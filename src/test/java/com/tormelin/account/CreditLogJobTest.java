/*
 * Robolectric test that opens the Welfare tab and waits for the credit figure, then reads the
 * server's credit total. It then taps the figure to open the credit log and checks for one row and
 * a sum line built from that total.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.JifenRemarkActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.fragment.CreditCenterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** The credit log (the Welfare tab's credits) lists what the stand-in recorded for a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditLogJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    @Test
    public void creditLogShowsTheSignInCredits() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Welfare");
        TextView credit = StandIn.find(main, CreditCenterFragment.class).getView().findViewById(R.id.txt_credit);
        StandIn.await(() -> credit.getText().length() > 0); // the tab's sign-in (3503)
        // Read after the tab's sign-in has shown, so the total includes its credits.
        int credits = server.accounts.credits();

        JifenRemarkActivity log = StandIn.tapTo(main, credit, JifenRemarkActivity.class);
        ListView list = log.findViewById(R.id.list);
        StandIn.await(() -> list.getChildCount() > 0);
        // Exactly one row, matching the single sign-in.
        assertEquals(1, list.getChildCount());
        TextView sum = log.findViewById(R.id.jifen_sum);
        // The sum line is the jifen_log_sum format filled with the credit total and 0.
        assertEquals(log.getString(R.string.jifen_log_sum, credits, 0), sum.getText().toString());
    }
}
