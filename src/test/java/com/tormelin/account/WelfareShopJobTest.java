package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.ExchangeActivity;
import com.tormelin.reader.activity.ExchangeAddressActivity;
import com.tormelin.reader.activity.GiftMoneyActivity;
import com.tormelin.reader.dialog.SignLotteryDialog;
import com.tormelin.reader.credit.goods.GoodsRemarkActivity;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.tormelin.reader.fragment.MyFragment;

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
 * exchanges), and opens the week's lottery (its gift money shown under Mine).
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareShopJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /** The user signed in every day of this week (Monday to Sunday); the server's calendar stands on Sunday. */
    private CreditCenterFragment welfareAfterASignedWeek() throws Exception {
        server = StandIn.start();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            server.accounts.setToday(monday.plusDays(i));
            server.accounts.handle(6001, Collections.emptyMap());
        }
        CreditCenterFragment welfare = StandIn.openTab(CreditCenterFragment.class);
        StandIn.await(() -> ((TextView) welfare.getView().findViewById(R.id.txt_credit)).getText().length() > 0);
        return welfare;
    }

    private JSONObject data(int action) {
        return server.accounts.handle(action, Collections.emptyMap()).getJSONArray("ResponseObject").getJSONObject(0);
    }

    @Test
    public void exchangeGoods() throws Exception {
        CreditCenterFragment welfare = welfareAfterASignedWeek();
        int credits = server.accounts.credits();
        welfare.getView().findViewById(R.id.more_exchanges).performClick();
        Intent open = shadowOf(welfare.requireActivity()).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), open.getComponent().getClassName());
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class, open).setup().get();
        RecyclerView list = shop.findViewById(R.id.exchange_list);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        list.getChildAt(0).performClick(); // the reading coupon, 30 credits
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button2).performClick();
        StandIn.await(() -> server.accounts.credits() < credits);
        assertEquals(credits - 30, server.accounts.credits());
        assertEquals("Reading coupon", data(3506).getJSONArray("logItems").getJSONObject(0).getString("name"));

        MyFragment mine = StandIn.openTab(MyFragment.class); // Mine, my exchanges
        while (shadowOf(mine.requireActivity()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        mine.getView().findViewById(R.id.my_exchange_rl).performClick();
        Intent records = shadowOf(mine.requireActivity()).getNextStartedActivity();
        ListView remarks = Robolectric.buildActivity(GoodsRemarkActivity.class, records).setup().get().findViewById(R.id.remark_list);
        StandIn.await(() -> remarks.getAdapter() != null && remarks.getAdapter().getCount() > 0);
        TextView name = remarks.getAdapter().getView(0, null, remarks).findViewById(butterknife.R.id.title);
        assertEquals("Reading coupon", name.getText().toString());
    }

    @Test
    public void goodsAreSentToTheAddressGiven() throws Exception {
        CreditCenterFragment welfare = welfareAfterASignedWeek();
        welfare.getView().findViewById(R.id.more_exchanges).performClick();
        Intent open = shadowOf(welfare.requireActivity()).getNextStartedActivity();
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class, open).setup().get();
        RecyclerView list = shop.findViewById(R.id.exchange_list);
        StandIn.await(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick(); // the bookmark set, sent by post
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button2).performClick(); // no address yet: the address form opens
        Intent form = shadowOf(shop).getNextStartedActivityForResult().intent;
        ExchangeAddressActivity address = Robolectric.buildActivity(ExchangeAddressActivity.class, form).setup().get();
        ((EditText) address.findViewById(R.id.addr_name)).setText("Ann Reader");
        ((EditText) address.findViewById(R.id.addr_phone)).setText("13800000000");
        ((EditText) address.findViewById(R.id.address)).setText("1 Harbour Road");
        address.findViewById(R.id.save).performClick();
        StandIn.await(address::isFinishing);
        assertEquals("1 Harbour Road", data(3516).getString("sendAddress"));
        shadowOf(shop).receiveResult(form, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

        confirm.findViewById(R.id.button2).performClick();
        StandIn.await(() -> !data(3506).getJSONArray("logItems").isEmpty());
        assertTrue(data(3506).getJSONArray("logItems").getJSONObject(0).getString("remark").startsWith("Sent to 1 Harbour Road"));
    }

    @Test
    public void sundayLottery() throws Exception {
        CreditCenterFragment welfare = welfareAfterASignedWeek();
        assertTrue(data(40048).getBooleanValue("canLottery"));
        RecyclerView week = welfare.getView().findViewById(R.id.sign_week);
        StandIn.await(() -> week.findViewHolderForAdapterPosition(6) != null);
        week.findViewHolderForAdapterPosition(6).itemView.performClick(); // Sunday, signed
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        StandIn.await(() -> app.getLatestPopupWindow() instanceof SignLotteryDialog);
        PopupWindow lottery = app.getLatestPopupWindow();
        assertTrue(lottery.isShowing());
        lottery.getContentView().findViewById(R.id.lottery_btn).performClick();
        StandIn.await(() -> !data(40048).getBooleanValue("canLottery"));
        assertTrue(data(40048).getBooleanValue("lotteryed"));

        MyFragment mine = StandIn.openTab(MyFragment.class); // Mine, gift money: the balance after the draw
        while (shadowOf(mine.requireActivity()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        mine.getView().findViewById(R.id.gift_money).performClick();
        Intent gifts = shadowOf(mine.requireActivity()).getNextStartedActivity();
        TextView total = Robolectric.buildActivity(GiftMoneyActivity.class, gifts).setup().get().findViewById(R.id.gift_num_1);
        StandIn.await(() -> total.getText().length() > 0);
        assertEquals(String.valueOf(data(1001).getIntValue("giftMoney")), total.getText().toString());
    }
}
