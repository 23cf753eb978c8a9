/*
 * Before each test, starts the content server on its default port, gives the sandbox free storage
 * and points both the host setting and the URL builder at the server. The test opens the Welfare
 * tab and finds CreditCenterFragment's list. It taps the video task's button, expects the button
 * to show can_send, taps again and expects 20 more credits on the server. After each test the
 * server stops and the privacy flag is cleared.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Welfare tab -> the "watch a video" task: its ndaction plays a reward video through AdLoader over the
 * ad SDK stand-in; the watched video is reported (3500), the task turns finished and its credits are taken.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAdTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT);
        Sight.giveStorage();
        com.tormelin.commonlib.common.AppConfig.hostUrl = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        PrivacyAlertDialog.isShowing = false;
    }

    /** The video task's button, in its row as the list lays it out, scrolled into sight. */
    private static View videoTask(ListView tasks) throws Exception {
        // Only rows the ListView has laid out are its children, so the task must be among them or
        // the search ends in an AssertionError.
        for (int i = 0; i < tasks.getChildCount(); i++) {
            View row = tasks.getChildAt(i);
            if (Sight.findText(row, "Watch a video") != null) {
                Sight.scrollTo(row);
                return row.findViewById(R.id.action);
            }
        }
        throw new AssertionError("no video task");
    }

    @Test
    public void watchingTheTaskVideoEarnsItsCredits() throws Exception {
        MainActivity main = com.tormelin.store.ShelfJobsTest.start();
        Sight.tapText("Welfare");
        ShareBookTest.settle();
        ListView tasks = null;
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.tormelin.reader.fragment.CreditCenterFragment) {
                tasks = tab.getView().findViewById(R.id.list);
            }
        }
        // Read before any tap, so the final assertion counts only what the task adds.
        int credits = server.accounts.credits();

        Sight.tap(videoTask(tasks));
        ShareBookTest.settle();
        // Looked up afresh rather than reusing the earlier view, so the check reads the row the
        // list shows after the first tap.
        View action = videoTask(tasks);
        assertEquals(main.getString(com.fenberen.pay.base.R.string.can_send), ((TextView) action).getText().toString());

        Sight.tap(action);
        ShareBookTest.settle();
        assertEquals(credits + 20, server.accounts.credits());
    }
}
