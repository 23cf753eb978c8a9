package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.ExchangeActivity;
import com.tormelin.reader.activity.ExchangeAddressActivity;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.SignLotteryDialog;
import com.tormelin.reader.credit.goods.GoodsRemarkActivity;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.tormelin.reader.fragment.MyFragment;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Collections;

import contentserver.ContentServer;

/**
 * The Welfare tab: a week of sign-ins pays for goods from the credit shop (listed under Mine, my
 * exchanges), and opens the week's lottery.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareShopJobTest {
    /**
     * Each test starts it, directly or through welfareAfterASignedWeek; stop() needs it set.
     */
    private ContentServer server;
    /**
     * Kept so openShop and mine() tap through the activity launched by the setup.
     */
    private MainActivity main;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /** The user signed in every day of this week (Monday to Sunday); the server's calendar stands on Sunday. */
    private CreditCenterFragment welfareAfterASignedWeek() throws Exception {
        server = StandIn.start();
        // with(MONDAY) moves back to this week's Monday or stays on it, so the loop covers Monday
        // to Sunday; a run on a Wednesday starts two days back.
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            // setToday comes before each 6001 call so every call lands on its own day; the last
            // leaves the calendar on Sunday.
            server.accounts.setToday(monday.plusDays(i));
            server.accounts.handle(6001, Collections.emptyMap());
        }
        main = StandIn.launch();
        Sight.tapText("Welfare");
        CreditCenterFragment welfare = StandIn.find(main, CreditCenterFragment.class);
        // The credit label filling in marks the tab's data as loaded.
        StandIn.await(() -> ((TextView) welfare.getView().findViewById(R.id.txt_credit)).getText().length() > 0);
        return welfare;
    }

    private JSONObject data(int action) {
        // Reads straight from the server with no parameters and returns only the first
        // ResponseObject entry.
        return server.accounts.handle(action, Collections.emptyMap()).getJSONArray("ResponseObject").getJSONObject(0);
    }

    /** The credit shop from the Welfare tab's "more" entry. */
    private ExchangeActivity openShop(CreditCenterFragment welfare) throws Exception {
        View more = welfare.getView().findViewById(R.id.more_exchanges);
        Sight.scrollTo(more);
        ExchangeActivity shop = StandIn.tapTo(main, more, ExchangeActivity.class);
        RecyclerView list = shop.findViewById(R.id.exchange_list);
        // Both the adapter's items and laid-out child rows must exist before a row can be tapped.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        return shop;
    }

    /** Mine's entry with this id, scrolled into sight. */
    private View mine(int id) throws Exception {
        // Switches to the Mine tab first, since MyFragment's view holds the entry.
        Sight.tapText("Mine");
        View entry = StandIn.find(main, MyFragment.class).getView().findViewById(id);
        Sight.scrollTo(entry);
        return entry;
    }

    @Test
    public void exchangeGoods() throws Exception {
        CreditCenterFragment welfare = welfareAfterASignedWeek();
        // Taken after the week of sign-ins, so the drop below is the exchange alone.
        int credits = server.accounts.credits();
        ExchangeActivity shop = openShop(welfare);
        Sight.tap(Sight.row((RecyclerView) shop.findViewById(R.id.exchange_list), 0)); // the reading coupon, 30 credits
        // button2 of the confirm dialog that tapping the item opened.
        Sight.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button2));
        StandIn.await(() -> server.accounts.credits() < credits);
        // The coupon costs 30: a balance of 150 would end at 120.
        assertEquals(credits - 30, server.accounts.credits());
        // The newest record comes first in action 3506's logItems.
        assertEquals("Reading coupon", data(3506).getJSONArray("logItems").getJSONObject(0).getString("name"));
        shop.onBackPressed();
        StandIn.closeFinished();

        GoodsRemarkActivity records = StandIn.tapTo(main, mine(R.id.my_exchange_rl), GoodsRemarkActivity.class);
        ListView remarks = records.findViewById(R.id.remark_list);
        StandIn.await(() -> remarks.getChildCount() > 0);
        assertNotNull(Sight.findText(remarks.getChildAt(0), "Reading coupon"));
    }

    /** With the server gone, a pull on the records to refresh them ends its spinner and keeps the records shown. */
    @Test
    public void failedRefreshOfTheRecordsKeepsThem() throws Exception {
        welfareAfterASignedWeek();
        // Exchanged directly on the server by action 3508, with no tap in the shop, so the records
        // list has a row to show.
        server.accounts.handle(3508, Collections.singletonMap("ShopItemId", "1")); // the reading coupon, 30 credits
        GoodsRemarkActivity records = StandIn.tapTo(main, mine(R.id.my_exchange_rl), GoodsRemarkActivity.class);
        ListView remarks = records.findViewById(R.id.remark_list);
        StandIn.await(() -> remarks.getChildCount() > 0);
        // With the server stopped, the refresh's request fails.
        server.stop();
        // a finger pulls the list down from its top to its middle
        Rect shown = new Rect();
        assertTrue(remarks.isShown() && remarks.getGlobalVisibleRect(shown) && !shown.isEmpty());
        long now = SystemClock.uptimeMillis();
        // Twelve events 16 ms apart: a down 10 pixels below the list's top, ten moves each
        // shown.height()/20 further, and an up; i is capped at 10, so the up lands where the last
        // move did, half the list's height down.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            remarks.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 16 * i, action,
                    shown.exactCenterX(), shown.top + 10 + Math.min(i, 10) * shown.height() / 20f, 0));
        }
        SmartRefreshLayout refresh = records.findViewById(R.id.refresh_group);
        assertEquals(RefreshState.RefreshReleased, refresh.getState()); // let go past the header: it refreshes
        // At most five settles, stopping once the refresh is back to None.
        for (int i = 0; i < 5 && refresh.getState() != RefreshState.None; i++) {
            Sight.settle();
        }
        assertEquals(RefreshState.None, refresh.getState());
        assertNotNull(Sight.findText(remarks.getChildAt(0), "Reading coupon"));
    }

    @Test
    public void goodsAreSentToTheAddressGiven() throws Exception {
        ExchangeActivity shop = openShop(welfareAfterASignedWeek());
        Sight.tap(Sight.row((RecyclerView) shop.findViewById(R.id.exchange_list), 1)); // the bookmark set, sent by post
        Dialog confirm = ShadowDialog.getLatestDialog();
        Sight.tap(confirm.findViewById(R.id.button2)); // no address yet: the address form opens
        Intent form = shadowOf(shop).getNextStartedActivityForResult().intent;
        // The form is built from the captured intent rather than started by the shop, so its
        // result is handed back by hand below.
        ExchangeAddressActivity address = Robolectric.buildActivity(ExchangeAddressActivity.class, form).setup().get();
        ((EditText) address.findViewById(R.id.addr_name)).setText("Ann Reader");
        ((EditText) address.findViewById(R.id.addr_phone)).setText("13800000000");
        ((EditText) address.findViewById(R.id.address)).setText("1 Harbour Road");
        Sight.tap(address.findViewById(R.id.save));
        StandIn.await(address::isFinishing);
        // Saving stores the address on the server, read back from action 3516's sendAddress.
        assertEquals("1 Harbour Road", data(3516).getString("sendAddress"));
        // Passes the form's result code and intent back to the shop, as the system would on
        // return.
        shadowOf(shop).receiveResult(form, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

        // The same confirm dialog is tapped again; with an address now saved, the exchange goes
        // through.
        Sight.tap(confirm.findViewById(R.id.button2));
        StandIn.await(() -> !data(3506).getJSONArray("logItems").isEmpty());
        // The new record's remark starts with the address given in the form.
        assertTrue(data(3506).getJSONArray("logItems").getJSONObject(0).getString("remark").startsWith("Sent to 1 Harbour Road"));
    }

    @Test
    public void notEnoughCreditsOffersToEarnThem() throws Exception {
        server = StandIn.start();
        main = StandIn.launch();
        Sight.tapText("Welfare"); // today's sign-in only
        CreditCenterFragment welfare = StandIn.find(main, CreditCenterFragment.class);
        StandIn.await(() -> ((TextView) welfare.getView().findViewById(R.id.txt_credit)).getText().length() > 0);
        // With one day's sign-in the balance is expected to fall short of the month card's 300.
        int credits = server.accounts.credits();
        ExchangeActivity shop = openShop(welfare);
        Sight.tap(Sight.row((RecyclerView) shop.findViewById(R.id.exchange_list), 2)); // the month card, 300 credits
        Dialog confirm = ShadowDialog.getLatestDialog();
        Sight.tap(confirm.findViewById(R.id.button2));
        // A different latest dialog shows the app answered the confirm with a new one.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != confirm);
        View gain = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Sight.findText(gain, "Not enough credits"));
        assertNotNull(Sight.findText(gain, "Earn credits"));
        Sight.shot("not_enough_credits");
        // The balance is unchanged: nothing was bought.
        assertEquals(credits, server.accounts.credits());
    }

    @Test
    public void sundayLottery() throws Exception {
        CreditCenterFragment welfare = welfareAfterASignedWeek();
        // Before the tap, action 40048 reports the lottery as available after the signed week.
        assertTrue(data(40048).getBooleanValue("canLottery"));
        Sight.tap(Sight.row((RecyclerView) welfare.getView().findViewById(R.id.sign_week), 6)); // Sunday, signed
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The lottery is a PopupWindow, found through the application's latest pop-up rather than
        // through ShadowDialog.
        StandIn.await(() -> app.getLatestPopupWindow() instanceof SignLotteryDialog);
        PopupWindow lottery = app.getLatestPopupWindow();
        assertTrue(lottery.isShowing());
        Sight.tap(lottery.getContentView().findViewById(R.id.lottery_btn));
        // Waits until the server no longer offers the lottery, then checks it is recorded as
        // drawn.
        StandIn.await(() -> !data(40048).getBooleanValue("canLottery"));
        assertTrue(data(40048).getBooleanValue("lotteryed"));
    }
}
