/*
 * Checks the first start: the application comes from the manifest and the privacy dialog shows.
 * Both its links open server pages in the app's browser, and agreeing hides the dialog and stores
 * the agreement. The tabs then switch to the store. A second test declines and starts again,
 * expecting a new dialog. The class's server listens on the default port over a temporary copy of
 * the catalogue with its skin entry removed, so SkinManager must stay unapplied.
 */
package com.tormelin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.tormelin.changeskin.SkinManager;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.fragment.StoreFragment;
import com.jr.changduxiaoshuo.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import contentserver.ContentServer;

/** The start: ApplicationReader from the manifest, MainActivity with its tabs, the privacy dialog accepted. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static ContentServer server;

    /** The content server on a data set of its own: the shipped catalogue without a skin. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary directory per run, holding only the edited catalogue.json.
        File data = Files.createTempDirectory("no-skin").toFile();
        // The contentserver.data system property overrides where the shipped data set is read
        // from.
        JSONObject catalogue = JSON.parseObject(new String(Files.readAllBytes(
                new File(System.getProperty("contentserver.data", "stubs/contentserver/data"), "catalogue.json").toPath()), "UTF-8"));
        catalogue.remove("skin");
        Files.write(new File(data, "catalogue.json").toPath(), catalogue.toJSONString().getBytes("UTF-8"));
        // Constructed on the edited directory first, then told to listen on the default port.
        server = new ContentServer(data);
        server.listen(ContentServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The link's words tapped in the dialog's message: the app's browser loads a page the server serves under that title. */
    private static void linkOpensItsPage(MainActivity activity, Dialog privacy, String words) throws Exception {
        // Taps the middle of the words inside the dialog's content text, where its layout draws
        // them.
        Sight.tapWords(privacy.findViewById(R.id.content), words);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Built from the exact intent the dialog started, so the browser loads the URL that intent
        // carries.
        ActivityController<SimpleBrowserActivity> page = Robolectric.buildActivity(SimpleBrowserActivity.class, browser).setup();
        String url = shadowOf((WebView) page.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The \A delimiter matches only at the input's start, so next returns the whole page as
        // one token.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(url, in.useDelimiter("\\A").next().contains("<h3>" + words + "</h3>"));
        }
        // Torn down so this browser activity does not linger into the next link's check.
        page.pause().stop().destroy();
    }

    @Test
    public void mainActivityShowsTabsAndPrivacyAcceptance() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationReader);
        PrivacyAlertDialog.isShowing = false; // a static that other tests in this sandbox may have set
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Lets the dialog appear after setup before it is looked up.
        Sight.settle();

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // the policy's and the agreement's links, tapped in the message, open their pages in the app's browser
        linkOpensItsPage(activity, privacy, "Privacy Policy");
        linkOpensItsPage(activity, privacy, "User Agreement");
        Sight.tap(privacy.findViewById(R.id.button2)); // Agree
        assertFalse(privacy.isShowing());
        // Read back from the dialog's preferences; false is the default when nothing was stored.
        assertTrue(activity.getSharedPreferences(PrivacyAlertDialog.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(PrivacyAlertDialog.HAS_AGREE_PRIVACY_KEY, false));

        TabLayout tabs = activity.findViewById(R.id.bottom_tab);
        // At least four tabs must exist; the shelf fragment is present before any tap, the store
        // fragment after tapping the second tab.
        assertTrue(tabs.getTabCount() >= 4);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShelfFragment));
        Sight.tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1)); // the store tab
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof StoreFragment));

        // no skin in the data set: the server says so (no error) and the tabs keep the app's own look
        try (Scanner in = new Scanner(new URL(new UrlBuilder().buildUrlWithAction(40035)).openStream(), "UTF-8")) {
            // The reply is read whole and must carry the status code the server uses for success.
            assertTrue(in.useDelimiter("\\A").next().contains("\"StatusCode\":10000"));
        }
        assertFalse(SkinManager.getInstance().isApplied());
    }

    @Test
    public void declinedPrivacyIsAskedAgainOnTheNextStart() throws Exception {
        PrivacyAlertDialog.isShowing = false; // a static that other tests in this sandbox may have set
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Sight.settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        Sight.tap(privacy.findViewById(R.id.button1)); // Disagree
        assertFalse(privacy.isShowing());
        // The first activity is fully destroyed before the second start, as when the app is
        // closed.
        first.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Sight.settle();
        // The newest dialog must be a different instance from the declined one, and it must be
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() != privacy && ShadowDialog.getLatestDialog().isShowing());
    }
}
