/*
 * Runs a content server on a free port for the whole class and points the app's API address at it.
 * The test launches MainActivity, polls until a popup with an image view shows, taps that image
 * and drains every started activity, passing if one names a BookDetail class. After each test,
 * statics that would suppress the popup are reset. After the class, the default address is
 * restored for later classes in the same JVM.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.pop.PopDispatcher;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The server's popup adverts (40034), loaded after the user info, shown through PopDispatcher on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServerPopupTest {
    /**
     * Created once in startServer and stopped once in stopServer, so every test in the class talks
     * to the same server.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Its own port: other runs on this machine may hold the default one.
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // back to the app's host setting for the tests that follow in this JVM
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/api.aspx");
    }

    @After
    public void freshProcessState() {
        // MainActivity's statics outlive the test in this sandbox; a new process starts without them.
        PrivacyAlertDialog.isShowing = false;
        PopDispatcher.reset();
    }

    @Test
    public void serverPopupIsShownAndItsTapOpensTheBook() throws Exception {
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // A fresh process: no round left over from MainActivities of earlier tests in this sandbox.
        PopDispatcher.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PopupWindow pop = null;
        // At most 200 passes of 50 ms real sleep plus 100 ms of looper time: the sleep lets the
        // server's replies arrive, the idle lets posted work fall due. That is roughly 10 s before
        // the assertion fails.
        for (int i = 0; i < 200 && pop == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // A popup without the img view is some other window, so it is dropped and polling goes
            // on until the image popup is the latest.
            if (pop != null && pop.getContentView().findViewById(R.id.img) == null) {
                pop = null;
            }
        }
        assertNotNull(pop);
        assertTrue(pop.isShowing());

        pop.getContentView().findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        boolean detail = false;
        // getNextStartedActivity consumes one intent per call, so the loop reads them all; earlier
        // starts queued during setup cannot hide the detail page.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            detail |= started.getComponent() != null && started.getComponent().getClassName().contains("BookDetail");
        }
        assertTrue(detail);
    }
}
