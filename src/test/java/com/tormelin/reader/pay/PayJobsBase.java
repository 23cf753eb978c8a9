package com.tormelin.reader.pay;

import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.server.PayServerStandIn;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.Sight;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** The content server on the host setting's address and the pay server for a class of pay tests, the app pointed at them. */
public abstract class PayJobsBase {
    static ContentServer server;
    static PayServerStandIn payServer;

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
        Sight.giveStorage();
        // ARouter initialises once per JVM and keeps the first test's Application for its starts:
        // point it at this test's, as a phone's single Application would be
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDialogs() throws Exception {
        PayScreensTest.closeTheStart();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        payServer.stop();
    }
}
