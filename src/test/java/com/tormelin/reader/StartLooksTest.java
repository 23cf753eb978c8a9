/*
 * Starts the app on the default server and accepts the privacy dialog if one shows. It then waits
 * until SkinManager reports the server's skin applied and checks the colour at the centre of the
 * first two tabs' icons. After each test, the skin manager, the privacy flag and PopDispatcher are
 * reset, since these statics outlive a test here and would change the next start.
 */
package com.tormelin.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.jr.changduxiaoshuo.R;
import com.tormelin.changeskin.SkinManager;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.pop.PopDispatcher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;

/** What the start shows beside the screens: the server's skin on the tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLooksTest {
    private static ContentServer server;

    @BeforeClass
    public static void startStandIns() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        Sight.giveStorage();
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop();
    }

    @After
    public void freshProcessState() {
        // statics outlive the test in this sandbox; a new process starts without them
        SkinManager.getInstance().reset();
        PrivacyAlertDialog.isShowing = false;
        PopDispatcher.reset();
    }

    /**
     * Settles before looking for the dialog, and taps button2 only when a dialog is showing, so a
     * start that asks nothing still proceeds.
     */
    private static MainActivity startAndAgree() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Sight.settle();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            Sight.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button2));
        }
        return activity;
    }

    @Test
    public void skinFromTheServerShowsOnTheTabs() throws Exception {
        MainActivity activity = startAndAgree();
        // Up to thirty settles of about 0.3 s real time each; the assertion below fails if the
        // skin never arrives.
        for (int i = 0; i < 30 && !SkinManager.getInstance().isApplied(); i++) {
            Sight.settle();
        }
        assertTrue(SkinManager.getInstance().isApplied());
        // One more settle after applying, so work posted by the skin runs before the icons are
        // sampled.
        Sight.settle();

        TabLayout tabs = activity.findViewById(R.id.bottom_tab);
        // The screenshot is written for inspection only and does not affect the assertions.
        Sight.shot("skin-tabs");
        // the skin's tab icons (data/skin): the selected shelf tab dark green, the store tab light green
        assertEquals(0xFF2E7D32, centre(tabs.getTabAt(0).getCustomView().findViewById(R.id.icon)));
        assertEquals(0xFF9CCC65, centre(tabs.getTabAt(1).getCustomView().findViewById(R.id.icon)));
    }

    /** The colour at the centre of the view as it draws itself. */
    private static int centre(View view) {
        // Draws just this view into a bitmap of its own size; it must be laid out, or createBitmap
        // throws. A 48x48 icon is sampled at (24, 24).
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
