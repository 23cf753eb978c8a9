package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.adapter.MainTabAdapter;
import com.tormelin.reader.dialog.PrivacyAlertDialog;
import com.tormelin.reader.fragment.CreditCenterFragment;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        com.tormelin.commonlib.common.AppConfig.hostUrl = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        PrivacyAlertDialog.isShowing = false;
    }

    private static View videoTask(ListView tasks) {
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            View row = tasks.getAdapter().getView(i, null, tasks);
            if ("Watch a video".contentEquals(((TextView) row.findViewById(butterknife.R.id.text)).getText())) {
                return row.findViewById(R.id.action);
            }
        }
        throw new AssertionError("no video task");
    }

    @Test
    public void watchingTheTaskVideoEarnsItsCredits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareBookTest.settle();
        MainTabAdapter tabs = (MainTabAdapter) ((ViewPager) main.findViewById(R.id.vp_content)).getAdapter();
        CreditCenterFragment welfare = null;
        for (int i = 0; i < tabs.getCount(); i++) {
            if (tabs.getFragment(i) instanceof CreditCenterFragment) {
                main.selectTab(i);
                welfare = (CreditCenterFragment) tabs.getFragment(i);
            }
        }
        ShareBookTest.settle();
        ListView tasks = welfare.getView().findViewById(R.id.list);
        int credits = server.accounts.credits();

        videoTask(tasks).performClick();
        ShareBookTest.settle();
        View action = videoTask(tasks);
        assertEquals(main.getString(com.fenberen.pay.base.R.string.can_send), ((TextView) action).getText().toString());

        action.performClick();
        ShareBookTest.settle();
        assertEquals(credits + 20, server.accounts.credits());
    }
}
