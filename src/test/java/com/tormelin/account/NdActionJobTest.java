package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.reader.activity.NdActionActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A server-driven action (ndaction:toinweb) opens the in-app web page, which loads the link. */
@RunWith(RobolectricTestRunner.class)
public class NdActionJobTest {

    @Test
    public void toinwebOpensTheLinkInTheInAppBrowser() {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        Intent act = new Intent(AppConfig.appContext, NdActionActivity.class)
                .putExtra(NdActionActivity.EXTRA_ACT, "ndaction:toinweb(http://127.0.0.1:9/help.html)");
        NdActionActivity host = Robolectric.buildActivity(NdActionActivity.class, act).setup().get();

        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(SimpleBrowserActivity.EXTRA_URL);
        assertTrue(url, url.startsWith("http://127.0.0.1:9/help.html?"));

        SimpleBrowserActivity page = Robolectric.buildActivity(SimpleBrowserActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
