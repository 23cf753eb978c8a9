package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * The Mine tab's contact entries: copy the service QQ number and e-mail, dial the service phone;
 * the settings entry opens the settings, help opens the help page in the in-app browser. Reached as
 * MainActivity's Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MineContactJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    @Test
    public void contactEntriesCopyAndDial() throws Exception {
        server = StandIn.start();
        MyFragment tab = StandIn.openTab(MyFragment.class);
        android.app.Activity mine = tab.requireActivity();
        while (shadowOf(mine).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        View view = tab.getView();

        view.findViewById(R.id.copy_qq_num).performClick();
        ClipboardManager clipboard = (ClipboardManager) mine.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mine.getString(com.fenberen.pay.base.R.string.qq_service_num_1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view.findViewById(R.id.kf_phone).performClick();
        Intent dial = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + mine.getString(com.fenberen.pay.base.R.string.service_phone_1), dial.getDataString());

        view.findViewById(R.id.setting_view).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensInTheInAppBrowser() throws Exception {
        server = StandIn.start();
        MyFragment tab = StandIn.openTab(MyFragment.class);
        while (shadowOf(tab.requireActivity()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        tab.getView().findViewById(R.id.help).performClick();
        Intent web = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), web.getComponent().getClassName());
        SimpleBrowserActivity page = Robolectric.buildActivity(SimpleBrowserActivity.class, web).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.getBaseUrl() + "help.html?"));
    }
}
