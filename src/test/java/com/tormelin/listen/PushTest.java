/*
 * Each test starts its own content server, points UrlBuilder at it and runs the push module's init
 * directly, with no routing. tearDown stops the server and restores the default URL. The token
 * test polls the server's recorded push tokens. The message test hands a Umeng message to the
 * handler that init installed and checks PushManager's listener.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenberen.push.base.BasePushInstance;
import com.fenberen.push.base.PushManager;
import com.fenberen.push.base.PushMessage;
import com.fenberen.push.umeng.PushUmengModuleService;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.net.UrlBuilder;
import contentserver.ListenActions;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import contentserver.ContentServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Push over the real Umeng push package: the module the app routes to (/cd_push_umeng/init) reports the device
 * token to the content server (41003), and a custom message from Umeng reaches PushManager's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ContentServer server;
    private ListenActions actions;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConfig.appContext = app;
        // Port 0 picks a free port.
        server = ContentServer.start(0);
        actions = server.listenActions;
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // Installs the Umeng message handler that customMessageReachesThePushListener calls.
        new PushUmengModuleService().init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // back to the app's host setting for the tests that follow in this JVM
        UrlBuilder.setBaseUrl("http://127.0.0.1:" + ContentServer.DEFAULT_PORT + "/api.aspx");
    }

    @Test
    public void deviceTokenIsReportedToTheServer() throws Exception {
        // What the Umeng register callback does with the token it gets.
        PushManager.getInstance().registerToken("umeng-token-1", BasePushInstance.PUSH_TYPE_UMENG);
        // The report reaches the server asynchronously. The loop idles the looper and sleeps 50 ms
        // up to 100 times (about 5 s), stopping once one token is recorded.
        for (int i = 0; i < 100 && actions.getPushTokens().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(1, actions.getPushTokens().size());
        assertEquals("umeng-token-1", actions.getPushTokens().get(0)[0]);
        // The second recorded field is the string "0" for this PUSH_TYPE_UMENG registration.
        assertEquals("0", actions.getPushTokens().get(0)[1]);
    }

    @Test
    public void customMessageReachesThePushListener() throws Exception {
        final List<PushMessage> received = new ArrayList<>();
        // The method reference adds each delivered message to the list.
        PushManager.getInstance().setOnPushMessageReceivedListener(received::add);
        JSONObject body = new JSONObject();
        body.put("custom", "{\"msgId\":\"77\",\"title\":\"New chapter\",\"msg\":\"Chapter 3 is out\",\"act\":\"ndaction:readonline(bookid=1001)\"}");
        JSONObject json = new JSONObject();
        json.put("msg_id", "u1");
        json.put("display_type", "custom");
        json.put("body", body);
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(json));

        // The looper is never idled here, so handleMessage must deliver to the listener before it
        // returns.
        assertEquals(1, received.size());
        assertEquals("77", received.get(0).msgId);
        assertEquals("ndaction:readonline(bookid=1001)", received.get(0).act);
    }
}
