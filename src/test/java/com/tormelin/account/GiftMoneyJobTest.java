/*
 * Robolectric tests, with native graphics, of the Mine tab's credits and gift money. The first
 * test builds the server's account history week by week until it holds a gift. It then checks that
 * Mine shows the credit total and account, and that the gift money screen shows the total and a
 * Lottery record with a formatted expiry. The second checks that a fresh account shows the empty
 * text and no list.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.GiftMoneyActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;

import contentserver.ContentServer;

/** Mine: the credits and the gift money the user won, and the gift money's record with its expiry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftMoneyJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /**
     * Calls an accounts action directly with no parameters and returns the first item of its
     * ResponseObject array.
     */
    private JSONObject data(int action) {
        return server.accounts.handle(action, Collections.emptyMap()).getJSONArray("ResponseObject").getJSONObject(0);
    }

    private View mine(MainActivity main, int id) {
        return StandIn.find(main, MyFragment.class).getView().findViewById(id);
    }

    @Test
    public void creditsAndGiftMoneyWithItsRecord() throws Exception {
        server = StandIn.start();
        // the weeks before: signed in every day, the Sunday lottery drawn until it paid gift money
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        // Each round goes back one more week and replays every day of it with action 6001, then
        // action 3512. Rounds continue until action 10005 returns a non-empty gifts list.
        for (int week = 1; data(10005).getJSONArray("gifts").isEmpty(); week++) {
            for (int day = 0; day < 7; day++) {
                // Days run from Monday to Sunday of the week this round reaches, counted back from
                // this week's Monday.
                server.accounts.setToday(monday.minusWeeks(week).plusDays(day));
                server.accounts.handle(6001, Collections.emptyMap());
            }
            server.accounts.handle(3512, Collections.emptyMap());
        }
        // Restores the real date before the app reads anything.
        server.accounts.setToday(LocalDate.now());
        int credits = server.accounts.credits();
        // Expected values are taken from the server before launch and later compared with the
        // screens.
        int giftMoney = data(1001).getIntValue("giftMoney");

        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        TextView credit = (TextView) mine(main, R.id.credit);
        StandIn.await(() -> credit.getText().toString().equals(String.valueOf(credits)));
        assertEquals(String.valueOf(credits), credit.getText().toString());
        assertTrue(credit.isShown());
        TextView account = (TextView) mine(main, R.id.account);
        assertEquals("Account: " + data(1001).getString("account"), account.getText().toString());
        Sight.shot("mine_credits");

        GiftMoneyActivity gifts = StandIn.tapTo(main, mine(main, R.id.gift_money), GiftMoneyActivity.class);
        TextView total = gifts.findViewById(R.id.gift_num_1);
        StandIn.await(() -> total.getText().length() > 0);
        assertEquals(String.valueOf(giftMoney), total.getText().toString());
        View row = Sight.row((RecyclerView) gifts.findViewById(R.id.gift_list), 0);
        assertNotNull(Sight.findText(row, "Lottery"));
        String expiry = ((TextView) row.findViewById(R.id.end_time)).getText().toString();
        // The expiry must be "Expires", a word, a number, an optional second number, "at", a
        // 12-hour time without a leading zero, and AM or PM.
        assertTrue(expiry, expiry.matches("Expires \\w+ \\d+( \\d+)? at ([1-9]|1[0-2]):\\d\\d (AM|PM)"));
        assertFalse(gifts.findViewById(R.id.none_text).isShown());
        Sight.shot("gift_money");
    }

    @Test
    public void noGiftMoneyShowsNoRecords() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        GiftMoneyActivity gifts = StandIn.tapTo(main, mine(main, R.id.gift_money), GiftMoneyActivity.class);
        TextView none = gifts.findViewById(R.id.none_text);
        // Waits until the empty text is shown, then checks its words and that the list is hidden.
        StandIn.await(none::isShown);
        assertEquals("No records yet", none.getText().toString());
        assertFalse(gifts.findViewById(R.id.gift_list).isShown());
        Sight.shot("gift_money_none");
    }
}
