/*
 * Checks Mine's contact entries against the app's string resources. Copying the QQ entry must put
 * qq_service_num_1 on the clipboard, and the phone entry must start an ACTION_DIAL for
 * service_phone_1. The settings entry must open settings, and help must open the in-app browser on
 * help.html under the server's base URL. mineEntry launches MainActivity and opens Mine only on
 * its first call and keeps the activity in main, so later calls in the same test reuse that
 * screen.
 */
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
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    /**
     * Null until mineEntry first runs.
     */
    private MainActivity main;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /** The start, then Mine's entry with this id scrolled into sight. */
    private View mineEntry(int id) throws Exception {
        if (main == null) {
            main = StandIn.launch();
            Sight.tapText("Mine");
        }
        View entry = StandIn.find(main, MyFragment.class).getView().findViewById(id);
        Sight.scrollTo(entry);
        return entry;
    }

    @Test
    public void contactEntriesCopyAndDial() throws Exception {
        server = StandIn.start();
        Sight.tap(mineEntry(R.id.copy_qq_num));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(main.getString(com.fenberen.pay.base.R.string.qq_service_num_1), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View phone = mineEntry(R.id.kf_phone);
        // Empties the started-activity queue before the tap, so the intents read after it come
        // from the tap or from screens that open later.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        Sight.tap(phone);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The dial intent names no component, so every intent that does is skipped. If none is
        // left, dial ends as null.
        while (dial != null && dial.getComponent() != null) {
            dial = shadowOf(main).getNextStartedActivity(); // the start's own screens, opened after a delay
        }
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(com.fenberen.pay.base.R.string.service_phone_1), dial.getDataString());

        // The settings entry is reached on the same MainActivity used by the taps above.
        StandIn.tapTo(main, mineEntry(R.id.setting_view), SettingActivity.class);
    }

    @Test
    public void helpOpensInTheInAppBrowser() throws Exception {
        server = StandIn.start();
        View help = mineEntry(R.id.help);
        SimpleBrowserActivity page = StandIn.tapTo(main, help, SimpleBrowserActivity.class);
        // The WebView's shadow records the last URL it was asked to load.
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // A query follows help.html?, so only the start of the URL is compared.
        assertTrue(loaded, loaded.startsWith(server.getBaseUrl() + "help.html?"));
    }
}
