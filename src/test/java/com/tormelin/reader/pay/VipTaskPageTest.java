package com.tormelin.reader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.VipTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/**
 * The VIP welfare page (action 33002) shows the books the content server holds, and whether the
 * reader, not a VIP, may claim them.
 */
@RunWith(RobolectricTestRunner.class)
public class VipTaskPageTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        server = com.tormelin.store.StoreScreensTest.startOnDefaultPort();
        UrlBuilder.setBaseUrl(server.getApiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsTheWelfareBooksTheServerHolds() throws Exception {
        VipTaskActivity activity = Robolectric.buildActivity(VipTaskActivity.class).setup().get();
        GridView books = activity.findViewById(R.id.book_list);
        for (int i = 0; i < 100 && (books.getAdapter() == null || books.getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(server.getCatalogue().getJSONArray("books").size(), books.getAdapter().getCount());
        View first = books.getAdapter().getView(0, null, books);
        List<String> shown = new ArrayList<>();
        texts(first, shown);
        assertTrue(shown.toString(), shown.contains("The Lantern Road"));
        assertTrue(shown.toString(), shown.contains(activity.getString(com.fenberen.pay.base.R.string.can_send)));
        List<String> rules = new ArrayList<>();
        texts(activity.findViewById(R.id.rules), rules);
        assertTrue(rules.toString(), rules.contains("VIP members may claim one welfare book."));
    }
}
