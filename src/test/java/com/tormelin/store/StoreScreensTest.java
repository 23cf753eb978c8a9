/*
 * Robolectric tests take MainActivity through the store home cards, a book's detail page, adding
 * to the shelf, Read Now and similar books, all served by a content server on the app's default
 * port. The class also holds helpers that other store tests call: starting that server with
 * retries, pointing the app's static host settings at a server, settling the main looper, and
 * walking view trees for text. Each test resets the host statics first, because statics survive
 * from one test class to the next.
 */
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
import com.tormelin.reader.Sight;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import contentserver.ContentServer;

/** The shelf, store, detail and search screens as MainActivity opens them, served by the content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // The primary host, the backup host and UrlBuilder's base URL all go to this server, so
        // every request the app or shelfOnServer builds reaches it.
        com.tormelin.commonlib.common.AppConfig.hostUrl = server.getApiUrl();
        com.tormelin.commonlib.common.AppConfig.hostUrlBackup = server.getApiUrl();
        UrlBuilder.setBaseUrl(server.getApiUrl());
        // the double-tap throttle's entries carry an earlier test's clock, which would refuse this test's taps
        com.tormelin.commonlib.utils.ThrottleGuard.reset();
    }

    /** Starts the content server on the port the app's host setting names, waiting while another run holds it. */
    public static ContentServer startOnDefaultPort() throws Exception {
        // Up to 241 attempts, 500 ms apart: if another run still holds the port after about 120 s,
        // the last BindException propagates. Any other exception propagates at once.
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
        // Each of the 20 rounds sleeps 25 ms in real time and then runs 100 ms of looper time,
        // about 0.5 s of wall clock and 2 s of main-looper time in all. Work on other threads can
        // finish between rounds while posted and delayed main-thread tasks run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static boolean showsText(View view, String text) {
        // Depth-first search for a shown TextView whose text contains the string; isShown also
        // needs every ancestor visible and a window attached, so hidden or detached matches don't
        // count.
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
            // Each row is a new holder from the adapter, not one of the list's children, so the
            // rows are unattached views; an empty adapter gives an empty list.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    static String texts(View view) {
        // Depth-first join with ';' after each TextView's text: a row holding "A" and a group with
        // "B" gives "A;B;", and views that are neither give an empty string.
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
        MainActivity activity = StorePath.store();
        Sight.shot("store-home");
        RecyclerView list = activity.findViewById(R.id.store_index_list);
        RecyclerView featured = Sight.row(list, 0).findViewById(R.id.book_list);
        // Row 0 of the home list is the Featured card with its own nested book list; rows 1 and 2
        // are further cards, and row 2 is a single-book card.
        assertTrue(Sight.findText(Sight.row(list, 0), "Featured") != null);
        assertTrue(Sight.findText(Sight.row(featured, 0), "The Lantern Road") != null);
        assertTrue(Sight.findText(Sight.row(list, 1), "Just Finished") != null);
        assertTrue(Sight.findText(Sight.row(list, 2), "Salt and Iron") != null);
        // the single book's card shows its intro
        assertTrue(Sight.findText(Sight.row(list, 2), "Two rival smiths are forced to forge") != null);
    }

    @Test
    public void bookFromTheStoreOpensItsDetailAndGoesOnTheShelf() throws Exception {
        BookDetail2Activity detail = StorePath.detail(1);
        Sight.shot("detail");
        assertEquals("Orbit of Quiet Stars", ((TextView) detail.findViewById(R.id.book_name)).getText().toString());
        assertTrue(Sight.findText(detail.getWindow().getDecorView(), "Author: ") != null);
        assertTrue(Sight.findText(detail.getWindow().getDecorView(), "Category: Science Fiction") != null);
        // The shelf is the server's raw reply read as text, so the check is only whether the id
        // appears in it, before and after the add button is tapped.
        assertFalse(shelfOnServer().contains("10003"));
        Sight.tap(detail.findViewById(R.id.add_shelf_im));
        assertTrue(shelfOnServer().contains("10003"));
    }

    @Test
    public void readNowFromTheDetailPageOpensTheReader() throws Exception {
        BookDetail2Activity detail = StorePath.detail(1);
        Sight.tap(detail.findViewById(R.id.read_now_tv));
        android.content.Intent reader = null;
        // One tap doesn't start the reader at once, so the loop polls for a started activity over
        // up to 10 settle rounds. If none comes, reader stays null and the last line fails with a
        // NullPointerException.
        for (int i = 0; i < 10 && reader == null; i++) {
            Sight.settle();
            reader = shadowOf(detail).getNextStartedActivity();
        }
        assertEquals(com.tormelin.bookread.text.TextViewerActivity.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void similarBooksShowOnTheDetailPageAndOpen() throws Exception {
        BookDetail2Activity detail = StorePath.detail(0);
        View similar = detail.findViewById(R.id.similar_1);
        // Scrolled into view first so the screenshot shows the similar row; the tap is followed
        // from the detail screen, which is the one that starts the second detail page.
        Sight.scrollTo(similar);
        Sight.shot("detail-similar");
        assertEquals("More like this", ((TextView) detail.findViewById(R.id.similar_title)).getText().toString());
        assertTrue(Sight.findText(similar, "Salt and Iron") != null);
        Sight.tap(similar);
        BookDetail2Activity other = StorePath.follow(detail, BookDetail2Activity.class);
        assertEquals("Salt and Iron", ((TextView) other.findViewById(R.id.book_name)).getText().toString());
    }

    static String shelfOnServer() throws Exception {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(new UrlBuilder(false).buildUrlWithAction(9064)).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }
}
