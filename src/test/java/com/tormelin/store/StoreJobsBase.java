/*
 * Shared JUnit setup for store test classes: one content server per class on the default port, the
 * app's host statics pointed back at it before every test, and the static privacy-dialog flag
 * cleared after every test so a dialog shown in one test doesn't carry into the next.
 */
package com.tormelin.store;

import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import contentserver.ContentServer;

/** The store jobs' tests: the content server on the app's default port, the host setting pointed back at it before each test. */
public abstract class StoreJobsBase {
    static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StoreScreensTest.startOnDefaultPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void backToTheDefaultHost() {
        StoreScreensTest.pointAtDefaultHost(server);
    }

    @After
    public void privacyMarkOff() {
        PrivacyAlertDialog.isShowing = false;
    }
}
