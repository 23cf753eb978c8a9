package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import contentserver.ContentServer;

/** The shelf, store, detail and search screens as MainActivity opens them, served by the content server. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = startOnDefaultPort();
    }

    /** Other test classes point the app at their own servers (statics outlive a test class): back to the default address. */
    @org.junit.Before
    public void backToTheDefaultHost() {
        pointAtDefaultHost();
    }

    static void pointAtDefaultHost() {
        pointAtDefaultHost(server);
    }

    static void pointAtDefaultHost(ContentServer server) {
        com.tormelin.commonlib.common.AppConfig.hostUrl = server.getApiUrl();
        com.tormelin.commonlib.common.AppConfig.hostUrlBackup = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // the double-tap throttle's entries carry an earlier test's clock, which would refuse this test's taps
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
    }

    /** Starts the content server on the port the app's host setting names, waiting while another run holds it. */
    public static ContentServer startOnDefaultPort() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return ContentServer.start(ContentServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (i >= 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @org.junit.After
    public void privacyMarkOff() {
        com.tormelin.reader.dialog.PrivacyAlertDialog.isShowing = false;
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Binds every row of the list through its adapter, as scrolling would, and returns the rows. */
    static java.util.List<View> bindAll(RecyclerView list) {
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }

    @Test
    public void storeTabShowsTheHomeCards() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.selectBookStoreTab();
        settle();
        RecyclerView list = activity.findViewById(R.id.store_index_list);
        String all = "";
        for (View row : bindAll(list)) {
            all += texts(row) + "\n";
        }
        assertTrue(all, all.contains("Featured"));
        assertTrue(all, all.contains("Salt and Iron"));
        RecyclerView featured = (RecyclerView) bindAll(list).get(0).findViewById(R.id.book_list);
        assertTrue(texts(bindAll(featured).get(0)), texts(bindAll(featured).get(0)).contains("The Lantern Road"));
    }

    @Test
    public void bookFromTheStoreOpensItsDetailAndGoesOnTheShelf() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        activity.selectBookStoreTab();
        settle();
        RecyclerView list = activity.findViewById(R.id.store_index_list);
        RecyclerView featured = (RecyclerView) bindAll(list).get(0).findViewById(R.id.book_list);
        bindAll(featured).get(1).performClick();
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetail2Activity.class.getName(), intent.getComponent().getClassName());

        BookDetail2Activity detail = Robolectric.buildActivity(BookDetail2Activity.class, intent).setup().get();
        settle();
        assertEquals("Orbit of Quiet Stars", ((TextView) detail.findViewById(R.id.book_name)).getText().toString());
        assertFalse(shelfOnServer().contains("10003"));
        detail.findViewById(R.id.add_shelf_im).performClick();
        settle();
        assertTrue(shelfOnServer().contains("10003"));
    }

    static String shelfOnServer() throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(new UrlBuilder(false).buildUrlWithAction(9064)).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
