package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.server.PayServerStandIn;
import com.fenberen.pay.playbilling.PlayBillingPayActivity;
import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.AutoSubRecordActivity;
import com.tormelin.reader.activity.ChangXiangActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.PaymentRecordActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.pay.fragment.CoinFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

/** The pay screens from the start: recharge (stays unpaid), payment records and the VIP page. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    private static ContentServer server;
    private static PayServerStandIn payServer;

    @BeforeClass
    public static void startServer() throws Exception {
        server = com.tormelin.store.StoreScreensTest.startOnDefaultPort();
        payServer = new PayServerStandIn(PayConstants.MERCHANDISE_ID);
        payServer.start(18090);
    }

    @Before
    public void pointAtServer() throws Exception {
        // other tests in this JVM may have pointed the host setting at their own server
        UrlBuilder.setBaseUrl(server.getApiUrl());
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        // ARouter initialises once per JVM and keeps the first test's Application for its starts:
        // point it at this test's, as a phone's single Application would be
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDialogs() throws Exception {
        closeTheStart();
    }

    static void closeTheStart() throws Exception {
        // answers still on their way (the start's pop-up round) land in this test, not in the next test's start,
        // where a dialog laid out before Robolectric sets up its application thread throws
        await(() -> false);
        PrivacyAlertDialog.isShowing = false;
        // the start's pop-up round (ad, coupons, week sign) begins again with the next MainActivity
        com.tormelin.reader.pop.PopDispatcher.reset();
        // the double-tap throttle keeps its entries for the JVM, stamped with this test's clock, which the
        // next test starts again from its beginning: its taps would be refused
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        payServer.stop();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** MainActivity, the "my" tab, then a click on one of its entries: the screen it starts. */
    private static <T extends Activity> T openFromMyTab(int entryId, Class<T> screen) throws Exception {
        // the application's delayed start (ARouter) runs before MainActivity opens, as after the splash
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> false);
        main.selectTab(main.<com.google.android.material.tabs.TabLayout>findViewById(R.id.bottom_tab).getTabCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        MyFragment my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) my = (MyFragment) f;
        }
        assertNotNull(my);
        my.getView().findViewById(entryId).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void rechargeStaysUnpaid() throws Exception {
        int before = server.getPurchases().getMoney();
        RechargeActivity recharge = openFromMyTab(R.id.to_charge_view, RechargeActivity.class);
        await(() -> false);
        recharge.findViewById(R.id.pay_google).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ARouter's interceptor service passes the start on from its own thread
        Intent[] started = new Intent[1];
        for (int i = 0; i < 600 && (started[0] = shadowOf(recharge).getNextStartedActivity()) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(started[0]);
        assertEquals(PlayBillingPayActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("coin_600", started[0].getStringExtra("itemId"));
        Activity billing = Robolectric.buildActivity(PlayBillingPayActivity.class, started[0]).setup().get();
        await(() -> false);
        assertTrue(billing.isFinishing());
        assertNull(GoogleRechargeObservable.getInstance().getGoogleRechargeResult());
        assertEquals(before, server.getPurchases().getMoney());
        for (java.util.Map<String, Object> order : payServer.getOrders()) {
            assertEquals(false, order.get("paid"));
        }
    }

    @Test
    public void paymentRecordsListWhatTheServerHolds() throws Exception {
        server.getPurchases().addRewardLog("The Lantern Road", 100, "");
        PaymentRecordActivity records = openFromMyTab(R.id.buy_record_rl, PaymentRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.reward_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void vipPageShowsTheServersVipInfo() throws Exception {
        ChangXiangActivity vip = openFromMyTab(R.id.go_to_vip, ChangXiangActivity.class);
        List<String> shown = new ArrayList<>();
        await(() -> {
            shown.clear();
            texts(vip.getWindow().getDecorView(), shown);
            return shown.contains("VIP books");
        });
        assertTrue(shown.toString(), shown.contains("VIP books"));
    }

    @Test
    public void autoSubscribeRecordsListAndCancel() throws Exception {
        server.getPurchases().setAutoBuy("10001", true);
        PaymentRecordActivity records = openFromMyTab(R.id.buy_record_rl, PaymentRecordActivity.class);
        // the navigation bar's right-hand button
        ArrayList<View> buttons = new ArrayList<>();
        records.getWindow().getDecorView().findViewsWithText(buttons, records.getString(R.string.buy_record_title),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        AutoSubRecordActivity auto = follow(records, AutoSubRecordActivity.class);
        RecyclerView list = auto.findViewById(R.id.auto_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // swipe the row open and tap its cancel
        ((com.yanzhenjie.recyclerview.SwipeRecyclerView) list).smoothOpenRightMenu(0);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> cancel = new ArrayList<>();
        list.findViewsWithText(cancel, auto.getString(R.string.buy_record_cancel), View.FIND_VIEWS_WITH_TEXT);
        ((View) cancel.get(0).getParent()).performClick();
        await(() -> false);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(server.getPurchases().isAutoBuy("10001"));
    }

    @Test
    public void couponsListWhatTheServerHolds() throws Exception {
        server.getPurchases().addCoupon(2, 6, false);
        server.getPurchases().addCoupon(5, 30, true);
        CouponDetailActivity coupons = openFromMyTab(R.id.coupon_rl, CouponDetailActivity.class);
        RecyclerView list = coupons.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // the unused coupons (the first tab), not the expired one
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts(bind(list, i).itemView, shown);
        }
        assertTrue(shown.toString(), shown.contains("2 off a charge of 6"));
        assertFalse(shown.toString(), shown.contains("5 off a charge of 30"));
    }

    @Test
    public void couponChosenForTheRecharge() throws Exception {
        int couponId = server.getPurchases().addCoupon(3, 6, false);
        RechargeActivity recharge = openFromMyTab(R.id.to_charge_view, RechargeActivity.class);
        CoinFragment[] coin = new CoinFragment[1];
        for (Fragment f : recharge.getSupportFragmentManager().getFragments()) {
            if (f instanceof CoinFragment) coin[0] = (CoinFragment) f;
        }
        RecyclerView charges = coin[0].getView().findViewById(R.id.recharge_list);
        // the coupon row follows the charge items once the server's coupons arrive
        await(() -> charges.getAdapter().getItemCount() == 3);
        bind(charges, 2).itemView.performClick();
        Intent choose = shadowOf(recharge).getNextStartedActivity();
        assertEquals(CouponChoiceActivity.class.getName(), choose.getComponent().getClassName());
        CouponChoiceActivity choice = Robolectric.buildActivity(CouponChoiceActivity.class, choose).setup().get();
        RecyclerView list = choice.findViewById(R.id.coupon_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        bind(list, 0).itemView.performClick();
        assertTrue(choice.isFinishing());
        shadowOf(recharge).receiveResult(choose, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals(String.valueOf(couponId), coin[0].buildPayParameter(true).couponId);
    }
}
