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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Book comments on the detail page: the list, writing one, replying and liking. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest extends StoreJobsBase {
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
        String listed = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed += texts(list.getAdapter().getView(i, null, list));
        }
        assertTrue(listed, listed.contains("A road worth walking twice."));
    }

    @Test
    public void aCommentOpenedFromTheDetailPageTakesALikeAndAReply() throws Exception {
        com.tormelin.commonlib.net.UrlBuilder post = new com.tormelin.commonlib.net.UrlBuilder(false);
        post.putParam("bookId", "10001");
        post.putParam("content", "Slow start, great ending.");
        new java.net.URL(post.buildUrlWithAction(30001)).openStream().close();
        BookDetail2Activity detail = detailFromStore();
        bindAll((RecyclerView) detail.findViewById(R.id.comment_content_list)).get(0).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());

        CommentDetailActivity comment = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        settle();
        android.widget.ListView list = comment.findViewById(R.id.comment_reply_list);
        android.view.View header = list.getChildCount() > 0 ? list.getChildAt(0) : list.getAdapter().getView(0, null, list);
        assertTrue(texts(header), texts(header).contains("Slow start, great ending."));
        header.findViewById(R.id.zan).performClick();
        settle();
        com.tormelin.commonlib.net.UrlBuilder list9026 = new com.tormelin.commonlib.net.UrlBuilder(false);
        list9026.putParam("BookId", "10001");
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(list9026.buildUrlWithAction(9026)).openStream(), "UTF-8")) {
            String onServer = in.useDelimiter("\\A").next();
            assertTrue(onServer, onServer.contains("\"HasSupport\":true"));
        }

        comment.findViewById(R.id.edit_view).performClick();
        Intent replyIntent = shadowOf(comment).getNextStartedActivity();
        CommentActivity reply = Robolectric.buildActivity(CommentActivity.class, replyIntent).setup().get();
        ((TextView) reply.findViewById(R.id.sms_edit)).setText("Agreed!");
        reply.findViewById(R.id.send_btn).performClick();
        settle();
        shadowOf(comment).receiveResult(replyIntent, shadowOf(reply).getResultCode(), null);
        settle();
        String all = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all += texts(list.getAdapter().getView(i, null, list));
        }
        assertTrue(all, all.contains("Agreed!"));
    }
}
