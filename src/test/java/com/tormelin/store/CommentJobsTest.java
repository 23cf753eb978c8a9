package com.tormelin.store;

import static com.tormelin.store.StoreScreensTest.bindAll;
import static com.tormelin.store.StoreScreensTest.settle;
import static com.tormelin.store.StoreScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.BookCommentActivity;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.CommentActivity;
import com.tormelin.reader.activity.CommentDetailActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.dialog.PrivacyAlertDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** Book comments on the detail page: the list, writing one, replying and liking. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StoreScreensTest.startOnDefaultPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void backToTheDefaultHost() {
        StoreScreensTest.pointAtDefaultHost(server);
    }

    @After
    public void privacyMarkOff() {
        PrivacyAlertDialog.isShowing = false;
    }

    /** Store tab, first featured book: its detail page (The Lantern Road). */
    static BookDetail2Activity detailFromStore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.selectBookStoreTab();
        settle();
        RecyclerView cards = main.findViewById(R.id.store_index_list);
        RecyclerView featured = (RecyclerView) bindAll(cards).get(0).findViewById(R.id.book_list);
        bindAll(featured).get(0).performClick();
        BookDetail2Activity detail = Robolectric.buildActivity(BookDetail2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return detail;
    }

    static String commentsShown(BookDetail2Activity detail) {
        String all = "";
        for (android.view.View row : bindAll((RecyclerView) detail.findViewById(R.id.comment_content_list))) {
            all += texts(row);
        }
        return all;
    }

    @Test
    public void aCommentWrittenFromTheDetailPageShowsInItsList() throws Exception {
        BookDetail2Activity detail = detailFromStore();
        detail.findViewById(R.id.to_comment).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());

        CommentActivity write = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((TextView) write.findViewById(R.id.sms_edit)).setText("A road worth walking twice.");
        write.findViewById(R.id.send_btn).performClick();
        settle();
        assertTrue(write.isFinishing());
        shadowOf(detail).receiveResult(intent, shadowOf(write).getResultCode(), null);
        settle();
        String shown = commentsShown(detail);
        assertTrue(shown, shown.contains("A road worth walking twice."));

        detail.findViewById(R.id.show_book_comment).performClick();
        BookCommentActivity all = Robolectric.buildActivity(BookCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        settle();
        android.widget.ListView list = all.findViewById(R.id.comment_list);
        assertEquals(1, list.getAdapter().getCount());
        String listed = texts(list.getAdapter().getView(0, null, list));
        assertTrue(listed, listed.contains("A road worth walking twice."));
    }
}
