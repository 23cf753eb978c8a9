/*
 * Shares one content server and one pay server across all tests of a subclass, starting them once
 * per class and stopping them after it. Each test re-points the app's base URL, clears the
 * double-tap throttle, grants storage and undoes the static state earlier app starts in the same
 * JVM left behind. Subclasses reach the servers through the two static fields.
 */
package com.tormelin.reader.pay;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.pay.base.PayConstants;
import com.fenberen.pay.base.PayManager;
import com.fenberen.pay.server.PayServerStandIn;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.Sight;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import contentserver.ContentServer;

/** The content server on the host setting's address and the pay server for a class of pay tests, the app pointed at them. */
public abstract class PayJobsBase {
    static ContentServer server;
    static PayServerStandIn payServer;

    @BeforeClass
    public static void startServer() throws Exception {
        server = com.tormelin.store.StoreScreensTest.startOnDefaultPort();
        payServer = new PayServerStandIn(PayConstants.MERCHANDISE_ID);
        // The pay server always binds port 18090, so only one class that starts it can hold it at
        // a time in this JVM; stopServer frees it.
        payServer.start(18090);
    }

    @Before
    public void pointAtServer() throws Exception {
        // other tests in this JVM may have pointed the host setting at their own server
        UrlBuilder.setBaseUrl(server.getApiUrl());
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
        Sight.giveStorage();
        freshProcess();
    }

    /**
     * As in a new process, whatever ran before in this JVM: ARouter not started (this test's Application starts it,
     * a second after its start), none of its providers made, the pay module not set up.
     */
    static void freshProcess() throws Exception {
        // Each reset reaches a private static by reflection: hasInit is cleared so the next start
        // initialises ARouter again, the Warehouse's tables are emptied, and the PayManager
        // singleton is dropped so it is built anew.
        java.lang.reflect.Field started = ARouter.class.getDeclaredField("hasInit");
        started.setAccessible(true);
        started.set(null, false);
        java.lang.reflect.Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
        clear.setAccessible(true);
        clear.invoke(null);
        java.lang.reflect.Field payManager = PayManager.class.getDeclaredField("mPayManager");
        payManager.setAccessible(true);
        payManager.set(null, null);
        PayConstants.APP_KEY = "YOUR_APP_KEY";
        com.tormelin.commonlib.AppContextHolder.appContext = null;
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
