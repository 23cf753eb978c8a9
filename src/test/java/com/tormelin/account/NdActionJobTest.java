/*
 * Checks how an ndaction:toinweb(...) string is routed. Given to NdActionActivity through
 * EXTRA_ACT, or to MainActivity through the push proxy extras of a launch intent, it must start
 * SimpleBrowserActivity with a URL that begins with the link. The first test also builds the
 * browser from that intent and checks that its WebView loaded the same URL. The second test needs
 * a running server for MainActivity and stops it in finally, since this class has no @After.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.NdActionActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import contentserver.ContentServer;

/** A server-driven action (ndaction:toinweb) opens the in-app web page, which loads the link. */
@RunWith(RobolectricTestRunner.class)
public class NdActionJobTest {

    @Test
    public void toinwebOpensTheLinkInTheInAppBrowser() {
        // Only the URL string is compared. The link is not requested by the test.
        Intent act = new Intent(RuntimeEnvironment.getApplication(), NdActionActivity.class)
                .putExtra(NdActionActivity.EXTRA_ACT, "ndaction:toinweb(http://127.0.0.1:9/help.html)");
        // setup() takes the activity through create, start and resume, during which it starts the
        // browser.
        NdActionActivity host = Robolectric.buildActivity(NdActionActivity.class, act).setup().get();

        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(SimpleBrowserActivity.EXTRA_URL);
        // A query is appended after the link, so only the prefix is compared.
        assertTrue(url, url.startsWith("http://127.0.0.1:9/help.html?"));

        // The started intent itself builds the browser, as the system would deliver it.
        SimpleBrowserActivity page = Robolectric.buildActivity(SimpleBrowserActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    /** A launch (push) intent with proxy extras runs its action once MainActivity is up. */
    @Test
    public void launchIntentProxyRunsItsAction() throws Exception {
        ContentServer server = StandIn.start();
        try {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra(MainActivity.proxyKey, "push")
                    .putExtra(MainActivity.proxyParamsKey, "ndaction:toinweb(http://127.0.0.1:9/notice.html)");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the launch intent is handled after a second
            Intent next;
            do {
                // Skips other screens MainActivity starts until the browser's intent. If none
                // comes, next ends as null.
                next = shadowOf(main).getNextStartedActivity();
            } while (next != null && !SimpleBrowserActivity.class.getName().equals(next.getComponent().getClassName()));
            assertEquals(SimpleBrowserActivity.class.getName(), next.getComponent().getClassName());
            // Only the prefix is compared, as for the direct action.
            assertTrue(next.getStringExtra(SimpleBrowserActivity.EXTRA_URL).startsWith("http://127.0.0.1:9/notice.html"));
        } finally {
            // Runs even when an assertion fails, so the server is still stopped and process state
            // reset.
            server.stop();
            StandIn.freshProcessState();
        }
    }
}
