package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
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
import com.tormelin.reader.activity.ChangXiangActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.PaymentRecordActivity;
import com.tormelin.reader.fragment.MyFragment;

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
        // the port may be held for a while by another run of the suite
        for (int i = 0; server == null; i++) {
            try {
                server = ContentServer.start(ContentServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
        payServer = new PayServerStandIn(PayConstants.MERCHANDISE_ID);
        payServer.start(18090);
    }

    @Before
    public void pointAtServer() {
        // other tests in this JVM may have pointed the host setting at their own server
        UrlBuilder.setBaseUrl(server.getApiUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        payServer.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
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
        await(() -> (started[0] = shadowOf(recharge).getNextStartedActivity()) != null);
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
}
