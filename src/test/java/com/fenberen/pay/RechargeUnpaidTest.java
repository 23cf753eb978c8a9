/*
 * Robolectric tests of a recharge that is never paid. Each test starts PayServerStandIn, lets the
 * application's delayed startup run on the main looper, and stops the server afterwards. The first
 * test loads the dynamic key and creates an Alipay order. It then pays through the route found by
 * path and expects a failed callback, with one unpaid order on the server. The second opens the
 * billing screen and expects it to finish with one more purchase counted, no recharge result and
 * no server order.
 */
package com.fenberen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.pay.base.GoogleRechargeObservable;
import com.fenberen.pay.base.IDynamicListener;
import com.fenberen.pay.base.IPayCallback;
import com.fenberen.pay.base.IPayInstance;
import com.fenberen.pay.base.OrderObservable;
import com.fenberen.pay.base.PayConfigs;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.base.data.PayCreateOrderResult;
import com.fenberen.pay.base.data.PayParameterData;
import com.fenberen.pay.playbilling.PlayBilling;
import com.fenberen.pay.playbilling.PlayBillingPayActivity;
import com.fenberen.pay.server.PayServerStandIn;
import com.tormelin.commonlib.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Recharge through the pay server stand-in and the billing stand-ins: the order is created, the
 * Alipay route and the Play Billing screen answer unpaid, and nothing is credited.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeUnpaidTest {
    private PayServerStandIn payServer;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the server starts and before startup runs, so any code reading
        // AppConfig.appContext gets the test application.
        AppConfig.appContext = app;
        payServer = new PayServerStandIn(PayConstants.MERCHANDISE_ID);
        payServer.start(18090);
        // the application's delayed start initialises ARouter with the app's routes and services, then the pay module
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        payServer.stop();
    }

    /**
     * Polls up to 100 times, running due main-looper tasks and sleeping 50 ms each round. It gives
     * up after about 5 seconds without failing, so the caller's assertion is what reports a
     * timeout.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void alipayOrderStaysUnpaid() throws Exception {
        final boolean[] keyLoaded = new boolean[1];
        // createOrder below needs the dynamic key, so the test waits for onSuccess. onFail leaves
        // the flag false and the next assertion fails.
        PayManager.getInstance().requestGetDynamicKey(PayConstants.MERCHANT_ID, new IDynamicListener() {
            @Override
            public void onSuccess() {
                keyLoaded[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        await(() -> keyLoaded[0]);
        assertTrue(keyLoaded[0]);

        PayConfigs.Channel channel = PayManager.getInstance().getPayChannelItemByPayCodeType(PayConstants.PAY_CATEGORY_CODE_ALIPAY, -1);
        assertNotNull(channel);
        final PayCreateOrderResult[] order = new PayCreateOrderResult[1];
        // The observer copies the order data each time OrderObservable notifies; this is how the
        // created order reaches the test.
        OrderObservable.getInstance().addObserver((o, arg) -> order[0] = OrderObservable.getInstance().getOrderData());
        PayParameterData parameter = new PayParameterData("coin_600", "", "6", "1", "");
        PayManager.getInstance().createOrder(PayConstants.PAY_CATEGORY_CODE_ALIPAY, channel.PayType, channel.PayId, "", parameter);
        await(() -> order[0] != null);
        assertNotNull(order[0]);
        assertEquals(PayConstants.PAY_CREATE_ORDER_RESULT_EXEC_TYPE_ALIPAY, order[0].ExecType);

        // Gets the payment service by its ARouter path, which depends on the routes the delayed
        // startup registered.
        Object route = ARouter.getInstance().build("/cd_pay_alipay/pay").navigation();
        assertTrue(route instanceof IPayInstance);
        final String[] outcome = new String[1];
        ((IPayInstance) route).pay(Robolectric.buildActivity(Activity.class).setup().get(), order[0].Parameter, new IPayCallback() {
            @Override
            public void success() {
                outcome[0] = "paid";
            }

            @Override
            public void cancel() {
                outcome[0] = "cancel";
            }

            @Override
            public void failed(int code, String msg) {
                outcome[0] = "unpaid";
            }
        });
        // Checked straight after pay returns, so the failed callback must already have run
        // synchronously.
        assertEquals("unpaid", outcome[0]);
        // The server holds exactly the one order created above, still marked unpaid.
        assertEquals(1, payServer.getOrders().size());
        assertEquals(false, payServer.getOrders().get(0).get("paid"));
    }

    @Test
    public void playBillingAnswersUnpaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBillingPayActivity.class);
        intent.putExtra("itemId", "coin_600");
        // Read before the launch, so the check compares against whatever count was already there.
        int before = PlayBilling.getPurchaseCount();
        Activity billing = Robolectric.buildActivity(PlayBillingPayActivity.class, intent).setup().get();
        // setup drives the screen through create to resume, and it has already called finish by
        // then.
        assertTrue(billing.isFinishing());
        assertEquals(before + 1, PlayBilling.getPurchaseCount());
        assertNull(GoogleRechargeObservable.getInstance().getGoogleRechargeResult());
        assertFalse(payServer.getOrders().size() > 0);
    }
}
