/*
 * Walks the pay screens reached from the Mine tab against the class's servers: recharge with its
 * coin, sign-card and VIP-card pages, coupon choice and the coupon list, payment records with a
 * paged tip list, and the auto-subscribe list with its swipe-to-cancel. Its static helpers serve
 * the other pay tests too: await and follow move Robolectric's main looper while waiting, startApp
 * and openFromMine take the app from launch to a screen, swipe and scrollTo act as a finger would,
 * and closeTheStart clears what a start leaves in statics. Orders are counted before each step,
 * since the pay server's order list lives for the whole class.
 */
package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.pay.wechat.WechatPayInstance;
import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.AutoSubRecordActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.PaymentRecordActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** The pay screens from the start, by sight: recharge (stays unpaid), coupons, payment records and auto-buy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayScreensTest extends PayJobsBase {
    /**
     * The looper is drained before the resets, so late answers that touch these statics do so
     * before they are cleared, not after.
     */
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

    /**
     * Polls up to 60 times, each round sleeping 25 ms of real time for server threads and then
     * moving the main looper 100 ms on, about 6 s of looper time in all. It never fails by itself,
     * so callers assert the condition after it; await(() -> false) drains pending work for all 60
     * rounds.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 60 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The screen the last tap started (ARouter may start it from its own thread), opened as the system would. */
    static <T extends Activity> T follow(Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        // Polls up to 200 times, 25 ms apart with the main looper idled, since a start made from
        // another thread shows only once the looper has run; getNextStartedActivity takes the
        // intent off Robolectric's queue, so a second follow needs a second start.
        for (int i = 0; i < 200 && (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(screen.getSimpleName() + " is started", started[0]);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // Robolectric doesn't launch started activities itself, so the screen is built and brought
        // to resumed with the very intent the app sent, extras included.
        T activity = Robolectric.buildActivity(screen, started[0]).setup().get();
        Sight.settle();
        return activity;
    }

    /** A finger's swipe from the view's right part to its left, in its window. */
    static void swipeLeft(View view) throws Exception {
        swipe(view, -1, 0);
    }

    /** A finger's swipe from the view's lower part to its upper part, in its window. */
    static void swipeUp(View view) throws Exception {
        swipe(view, 0, -1);
    }

    /** A finger's swipe across the view, 10 px in from its edges, the way dx and dy (-1, 0 or 1) point. */
    static void swipe(View view, int dx, int dy) throws Exception {
        Rect shown = new Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        View root = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        // Start and steps keep the finger 10 px inside the visible rect: for a 200 x 100 rect
        // swiped left (dx -1), fromX is 90 px right of centre, stepX is -18, and after ten moves
        // the finger is 90 px left of centre; a dy of 0 keeps y fixed.
        float fromX = shown.exactCenterX() - dx * (shown.width() / 2f - 10);
        float fromY = shown.exactCenterY() - dy * (shown.height() / 2f - 10);
        float stepX = dx * (shown.width() - 20) / 10f;
        float stepY = dy * (shown.height() - 20) / 10f;
        // Events go to the root view in window coordinates, which getGlobalVisibleRect gives;
        // moves are 16 ms apart and the up comes at 200 ms.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 16, android.view.MotionEvent.ACTION_MOVE,
                    fromX + i * stepX, fromY + i * stepY, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP,
                fromX + 10 * stepX, fromY + 10 * stepY, 0));
        Sight.settle();
    }

    /** Scrolls the page (as a finger would) until the view is in sight. */
    static void scrollTo(View view) {
        // Idled first so the view has its laid-out size for the rect, and again after so the
        // scroll the request starts has run; immediate is true, so no animation is left pending.
        shadowOf(Looper.getMainLooper()).idle();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The README's start: MainActivity with a launcher intent, "Agree" on the privacy dialog. */
    public static MainActivity startApp() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // a static that other tests in this sandbox may have set
        PrivacyAlertDialog.isShowing = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Drains the start's pending work so the privacy dialog, if any, is up before it is looked
        // for.
        await(() -> false);
        // the privacy dialog of a first start
        if (Sight.findText(ShadowDialog.getLatestDialog() == null ? main.getWindow().getDecorView()
                : ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree") != null) {
            Sight.tapText("Agree");
        }
        return main;
    }

    /** The start, the "Mine" tab, then a tap on one of its entries: the screen it starts. */
    static <T extends Activity> T openFromMine(int entryId, Class<T> screen) throws Exception {
        MainActivity main = startApp();
        Sight.tapText("Mine");
        View entry = main.findViewById(entryId);
        // Entries lower on the Mine page may lie off screen, so the page is scrolled to bring this
        // one into sight before the tap.
        scrollTo(entry);
        Sight.tap(entry);
        return follow(screen);
    }

    @Test
    public void rechargeShowsItsPagesAndStaysUnpaid() throws Exception {
        // Balance and order count are read first: the pay server keeps orders from earlier tests
        // in this class, so each order check is relative to orders.
        int before = server.getPurchases().getMoney();
        int orders = payServer.getOrders().size();
        RechargeActivity recharge = openFromMine(R.id.to_charge_view, RechargeActivity.class);
        await(() -> Sight.findText(recharge.getWindow().getDecorView(), "$6.00") != null);
        assertNotNull(Sight.findText(recharge.getWindow().getDecorView(), "600 coins"));
        assertNotNull(Sight.findText(recharge.getWindow().getDecorView(), "$30.00"));
        Sight.shot("pay-recharge-coins");
        Sight.tapText("Alipay");
        // Each Alipay tap here adds one order, so three taps lead to orders + 3 and the WeChat tap
        // makes the fourth.
        await(() -> payServer.getOrders().size() > orders);
        assertEquals(orders + 1, payServer.getOrders().size());

        Sight.tapText("Sign card");
        await(() -> Sight.findText(recharge.getWindow().getDecorView(), "$18.00") != null);
        Sight.shot("pay-recharge-sign-card");
        Sight.tapText("Sign card plus, 30 days");
        Sight.tapText("Alipay");
        await(() -> payServer.getOrders().size() > orders + 1);
        assertEquals("sign_card_plus", payServer.getOrders().get(orders + 1).get("ItemId"));
        assertEquals("30", payServer.getOrders().get(orders + 1).get("OrderMoney")); // the unit coin orders carry ("6")

        Sight.tapText("VIP card");
        await(() -> Sight.findText(recharge.getWindow().getDecorView(), "$15.00") != null);
        Sight.shot("pay-recharge-vip-card");
        assertNotNull(Sight.findText(recharge.getWindow().getDecorView(), "Phone: 4000000000"));
        Sight.tapText("12 months");
        Sight.tapText("Alipay");
        await(() -> payServer.getOrders().size() > orders + 2);
        assertEquals(orders + 3, payServer.getOrders().size());
        // WeChat: its pay request reaches the WeChat SDK (no WeChat app here, so it stays unpaid)
        Sight.tapText("WeChat Pay");
        // Fetched through ARouter by its route path; the wait is on its API object being made.
        WechatPayInstance wechat = (WechatPayInstance) ARouter.getInstance().build("/cd_pay_wechat/pay").navigation();
        await(() -> wechat.getWXApi() != null);
        assertNotNull(wechat.getWXApi());
        assertEquals(orders + 4, payServer.getOrders().size());

        // Every order the pay server holds, earlier tests' included, must stand unpaid, and the
        // content server's balance must not have moved.
        for (Map<String, Object> order : payServer.getOrders()) {
            assertEquals(false, order.get("paid"));
        }
        assertEquals(before, server.getPurchases().getMoney());
    }

    @Test
    public void couponChosenForTheRecharge() throws Exception {
        // The first two arguments show as "3 off a charge of 6"; with false the coupon stays in
        // the unused list, as couponsListWhatTheServerHolds shows the one made with true left out.
        // The returned id is what the order must carry.
        int couponId = server.getPurchases().addCoupon(3, 6, false);
        int orders = payServer.getOrders().size();
        RechargeActivity recharge = openFromMine(R.id.to_charge_view, RechargeActivity.class);
        await(() -> Sight.findText(recharge.getWindow().getDecorView(), "Choose a coupon") != null);
        Sight.tapText("Choose a coupon");
        CouponChoiceActivity choice = follow(CouponChoiceActivity.class);
        Sight.shot("pay-coupon-choice");
        RecyclerView list = choice.findViewById(R.id.coupon_list);
        Sight.tap(Sight.row(list, 0));
        assertTrue(choice.isFinishing());
        // Robolectric doesn't pass one activity's result to another, so the choice screen's result
        // code and intent go to the recharge screen by hand, along with the intent it started the
        // choice with.
        shadowOf(recharge).receiveResult(shadowOf(recharge).getNextStartedActivityForResult().intent,
                shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        await(() -> Sight.findText(recharge.getWindow().getDecorView(), "3 off a charge of 6") != null);
        Sight.shot("pay-coupon-chosen");
        Sight.tapText("Alipay");
        await(() -> payServer.getOrders().size() > orders);
        assertEquals(String.valueOf(couponId), payServer.getOrders().get(orders).get("CouponId"));
    }

    @Test
    public void couponsListWhatTheServerHolds() throws Exception {
        server.getPurchases().addCoupon(2, 6, false);
        server.getPurchases().addCoupon(5, 30, true);
        CouponDetailActivity coupons = openFromMine(R.id.coupon_rl, CouponDetailActivity.class);
        await(() -> Sight.findText(coupons.getWindow().getDecorView(), "2 off a charge of 6") != null);
        // the unused coupons (the first tab), not the expired one
        assertNotNull(Sight.findText(coupons.getWindow().getDecorView(), "2 off a charge of 6"));
        assertEquals(null, Sight.findText(coupons.getWindow().getDecorView(), "5 off a charge of 30"));
    }

    @Test
    public void boughtChapterShowsInThePaymentRecords() throws Exception {
        // the paywall's buy request, as the reader sends it (the reader's paywall: PaywallTest)
        UrlBuilder buy = new UrlBuilder();
        // BookId and ChapterId with action 20002 make the same request the paywall sends; opening
        // the stream is enough for the server to record the purchase, and the response is not
        // read.
        buy.putParam("BookId", "10001");
        buy.putParam("ChapterId", "1000103");
        new java.net.URL(buy.buildUrlWithAction(20002)).openStream().close();
        assertTrue(server.getPurchases().isBought("1000103"));
        PaymentRecordActivity records = openFromMine(R.id.buy_record_rl, PaymentRecordActivity.class);
        await(() -> Sight.findText(records.getWindow().getDecorView(), "The Lantern Road") != null);
        Sight.shot("pay-records");
        assertNotNull(Sight.findText(records.getWindow().getDecorView(), "Chapter 3"));
        // 10 coins is what chapter 1000103 costs here, the same 10 the paywall tests see leave the
        // balance.
        assertNotNull(Sight.findText(records.getWindow().getDecorView(), "10 coins"));
    }

    @Test
    public void tipRecordsShowTheirNextPageOnce() throws Exception {
        // 25 logs: a first page of 20, then the other 5 on the pull-up. "Tip 1" lands at row 24,
        // so the list runs from the last log added to the first.
        for (int i = 1; i <= 25; i++) {
            server.getPurchases().addRewardLog("Tip " + i, 10, "");
        }
        PaymentRecordActivity records = openFromMine(R.id.buy_record_rl, PaymentRecordActivity.class);
        Sight.tapText(records.getString(com.fenberen.pay.base.R.string.reward_recorder));
        RecyclerView list = records.findViewById(R.id.reward_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(20, list.getAdapter().getItemCount());
        // at the list's end the finger pulls up: the next page comes
        Sight.row(list, 19);
        swipeUp(list);
        await(() -> list.getAdapter().getItemCount() > 20);
        Sight.shot("pay-tips-next-page");
        assertEquals(25, list.getAdapter().getItemCount());
        assertNotNull(Sight.findText(Sight.row(list, 24), "Tip 1"));
    }

    @Test
    public void autoSubscribeRecordsListAndCancel() throws Exception {
        // One book on auto-buy on the server, so the list holds exactly one row.
        server.getPurchases().setAutoBuy("10001", true);
        PaymentRecordActivity records = openFromMine(R.id.buy_record_rl, PaymentRecordActivity.class);
        Sight.tapText(records.getString(R.string.buy_record_title));
        AutoSubRecordActivity auto = follow(AutoSubRecordActivity.class);
        RecyclerView list = auto.findViewById(R.id.auto_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // swipe the row open and tap its cancel
        swipeLeft(Sight.row(list, 0));
        Sight.shot("pay-auto-buy");
        Sight.tapText(auto.getString(R.string.buy_record_cancel));
        // The wait is on the list, and the server's flag is checked after it, so both screen and
        // server must show the cancel.
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(server.getPurchases().isAutoBuy("10001"));
        // none left on auto-subscribe: the page says so
        Sight.shot("pay-auto-buy-none");
        assertNotNull(Sight.findText(auto.getWindow().getDecorView(), auto.getString(com.fenberen.pay.base.R.string.has_no_data)));
    }
}
