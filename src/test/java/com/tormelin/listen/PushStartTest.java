/*
 * All tests share one content server on a free port, and each points UrlBuilder at it first. Each
 * test idles past the application's delayed start, so the push module has installed its message
 * handler. It then hands messages straight to that handler. Notifications are read back from the
 * shadow NotificationManager by the message's msgId, and their saved tap intents are used to build
 * MainActivity. The activities MainActivity starts are then searched for the book detail page.
 * Static UI flags are cleared after each test, and the default base URL is put back after the
 * class.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.fenberen.push.umeng.PushUmengModuleService;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.Sight;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.pop.PopDispatcher;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import contentserver.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Push from the start: ApplicationReader's delayed start routes /cd_push_umeng/init to PushUmengModuleService,
 * a Umeng message then reaches ApplicationReader's listener and is shown as a notification whose tap opens
 * MainActivity, which runs the message's ndaction.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushStartTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Its own port: other runs on this machine may hold the default one.
        server = ContentServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server; the base URL is then reset for later test classes.
        server.stop();
        // back to the app's host setting for the tests that follow in this JVM
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/api.aspx");
    }

    @Before
    public void pointAtServer() {
        // The base URL is global static state, so it is set again before every test.
        UrlBuilder.setBaseUrl(server.getApiUrl());
    }

    /**
     * Runs 15 rounds of 20 ms real sleep plus 100 ms of looper time: 1.5 s of looper time and at
     * least 300 ms of wall time. This lets work from background threads post back to the main
     * looper between idles.
     */
    private static void idlePastDelayedStart() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @After
    public void freshProcessState() {
        // MainActivity's statics outlive the test in this sandbox; a new process starts without them.
        PrivacyAlertDialog.isShowing = false;
        // Cleared along with the dialog flag, so the next test's MainActivity does not skip or
        // queue its popups.
        PopDispatcher.reset();
    }

    @Test
    public void pushRouteResolvesAfterDelayedStart() throws Exception {
        idlePastDelayedStart();
        // ARouter returns the provider instance registered for this path, and the test checks its
        // type.
        Object service = ARouter.getInstance().build("/cd_push_umeng/init").navigation();
        assertTrue(service instanceof PushUmengModuleService);
        // The handler UmengPushInstance sets when PushUmengModuleService runs.
        Application app = RuntimeEnvironment.getApplication();
        // Checks only the handler's package, not its class, to show the module has replaced
        // Umeng's handler.
        assertEquals("com.fenberen.push.umeng",
                PushAgent.getInstance(app).getMessageHandler().getClass().getPackage().getName());
    }

    @Test
    public void pushMessageShownAsNotificationOpensMainActivityWithItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idlePastDelayedStart();
        JSONObject body = new JSONObject();
        // "custom" is a JSON string nested inside body. Its msgId 78 becomes the notification id
        // looked up below.
        body.put("custom", "{\"msgId\":\"78\",\"title\":\"New chapter\",\"msg\":\"Chapter 3 is out\",\"act\":\"ndaction:tobookdetail(bookid=1001)\"}");
        JSONObject json = new JSONObject();
        json.put("msg_id", "u2");
        json.put("display_type", "custom");
        json.put("body", body);
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(json));
        // Runs anything the handler posted to the main looper, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(78);
        assertNotNull(notification);
        assertEquals("New chapter", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent returns the Intent wrapped by the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The message's act value travels to MainActivity under proxyParamsKey.
        assertEquals("ndaction:tobookdetail(bookid=1001)", tap.getStringExtra(MainActivity.proxyParamsKey));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity runs the action only after its own delayed steps, so the looper is idled
        // again first.
        idlePastDelayedStart();
        Intent started;
        String opened = null;
        // Drains every started activity. Other activities may start first, so the last one whose
        // name contains "BookDetail" is kept.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().contains("BookDetail")) {
                opened = started.getComponent().getClassName();
            }
        }
        assertNotNull(opened);
    }

    @Test
    public void twoNotificationsEachOpenTheirOwnBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        idlePastDelayedStart();
        // Each row holds the msgId (also the notification id), the book id, and the msg text,
        // which the book's detail page must later show.
        String[][] pushes = {{"81", "10001", "The Lantern Road"}, {"82", "10002", "Salt and Iron"}};
        for (String[] push : pushes) {
            JSONObject body = new JSONObject();
            body.put("custom", "{\"msgId\":\"" + push[0] + "\",\"title\":\"New chapter\",\"msg\":\"" + push[2]
                    + "\",\"act\":\"ndaction:tobookdetail(bookid=" + push[1] + ")\"}");
            JSONObject json = new JSONObject();
            json.put("msg_id", "u" + push[0]);
            json.put("display_type", "custom");
            json.put("body", body);
            PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(json));
        }
        // A single idle after both messages, so both notifications exist before either is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // each notification, tapped after both came in, opens its own book's detail page
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null until the first tap builds the activity. The second tap goes to the same controller
        // through newIntent.
        ActivityController<MainActivity> main = null;
        for (String[] push : pushes) {
            // The notification id equals the message's msgId.
            Intent tap = shadowOf(shadowOf(manager).getNotification(Integer.parseInt(push[0])).contentIntent).getSavedIntent();
            // MainActivity is singleTask: the second tap reaches the one the first opened
            main = main == null ? Robolectric.buildActivity(MainActivity.class, tap).setup() : main.newIntent(tap);
            MainActivity activity = main.get();
            idlePastDelayedStart();
            Intent detail = null;
            Intent started;
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                // An exact class match, unlike the "contains" check in the single-message test.
                if (started.getComponent() != null && started.getComponent().getClassName().equals(BookDetail2Activity.class.getName())) {
                    detail = started;
                }
            }
            assertNotNull(detail);
            BookDetail2Activity page = Robolectric.buildActivity(BookDetail2Activity.class, detail).setup().get();
            idlePastDelayedStart();
            Sight.shot("push-" + push[0]);
            // The detail page for each book id must contain that row's text, which shows the tap
            // opened the right book.
            assertNotNull(Sight.findText(page.getWindow().getDecorView(), push[2]));
            // Closed so the next row's detail page is built on its own.
            page.finish();
        }
    }
}
