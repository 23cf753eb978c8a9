/*
 * Walks book comments through the detail page, the writer screen, the all-comments list and one
 * comment's page. Screens started by taps are followed with StorePath, and the writer's result is
 * handed back by hand through Robolectric shadows, so the opener sees it as the system would
 * deliver it. Some steps call the fake server directly through the app's UrlBuilder, either to
 * post comments before a page loads or to read its raw JSON after a tap.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookCommentActivity;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.CommentActivity;
import com.tormelin.reader.activity.CommentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Book comments on the detail page: the list, writing one, all comments, replying and liking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentJobsTest extends StoreJobsBase {
    /** The rows a list view lays out, their texts. */
    static String rowsShown(ListView list) {
        // Joins the texts of only the children the list has laid out, so rows scrolled out of view
        // are not included; a list with no children gives an empty string.
        String all = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            all += StoreScreensTest.texts(list.getChildAt(i));
        }
        return all;
    }

    /** Types into the writer (as the keyboard would), taps Send, and hands the result back to the screen that opened it. */
    static void write(android.app.Activity from, Intent intent, CommentActivity writer, String text) throws Exception {
        Sight.tap(writer.findViewById(R.id.sms_edit));
        ((TextView) writer.findViewById(R.id.sms_edit)).setText(text);
        Sight.shot("comment-writer");
        Sight.tap(writer.findViewById(R.id.send_btn));
        // The writer's result code and intent are delivered to the opener's onActivityResult,
        // paired with the intent that started the writer so the request code matches.
        shadowOf(from).receiveResult(intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        StorePath.closed(writer);
    }

    @Test
    public void aCommentWrittenFromTheDetailPageShowsInItsListAndInAllComments() throws Exception {
        BookDetail2Activity detail = StorePath.detail(0);
        View toComment = detail.findViewById(R.id.to_comment);
        Sight.scrollTo(toComment);
        Sight.tap(toComment);
        // Peeked, not taken, so the intent stays queued for follow; write needs this same intent
        // to route the result back.
        Intent intent = shadowOf(detail).peekNextStartedActivity();
        CommentActivity writer = StorePath.follow(detail, CommentActivity.class);
        Sight.tap(writer.findViewById(R.id.rating)); // stars for the book
        write(detail, intent, writer, "A road worth walking twice.");
        // the detail page counts the comment's rating
        assertEquals("1 rating", ((TextView) detail.findViewById(R.id.people_rate)).getText().toString());
        assertTrue(detail.findViewById(R.id.people_rate).isShown());

        RecyclerView comments = detail.findViewById(R.id.comment_content_list);
        Sight.scrollTo(comments);
        Sight.shot("detail-comments");
        assertNotNull(Sight.findText(Sight.row(comments, 0), "A road worth walking twice."));

        View showAll = detail.findViewById(R.id.show_book_comment);
        Sight.scrollTo(showAll);
        Sight.tap(showAll);
        BookCommentActivity all = StorePath.follow(detail, BookCommentActivity.class);
        Sight.shot("all-comments");
        ListView list = all.findViewById(R.id.comment_list);
        String listed = rowsShown(list);
        assertTrue(listed, listed.contains("A road worth walking twice."));
        // the newest comment (the first row) has no reply: its row keeps no empty reply lines under it
        View row = list.getChildAt(0);
        // isShown is false when the view or any of its parents is not visible, so a hidden reply
        // block passes as well as hidden single lines.
        for (int id : new int[]{R.id.child_1, R.id.child_2, R.id.child_3, R.id.child_4, R.id.child_5, R.id.child_more}) {
            assertFalse(row.findViewById(id).isShown());
        }
    }

    @Test
    public void aCommentOpenedFromTheDetailPageTakesALikeAndAReply() throws Exception {
        // Posts two comments to the fake server with action 30001 before the detail page loads;
        // the stream is opened and closed only to send the request. Posted in the order "The map
        // helps." then "Slow start, great ending.", the second is the newer, so it is row 0 and
        // the first is row 1.
        for (String text : new String[]{"The map helps.", "Slow start, great ending."}) { // the newest first
            UrlBuilder post = new UrlBuilder(false);
            post.putParam("bookId", "10001");
            post.putParam("content", text);
            new java.net.URL(post.buildUrlWithAction(30001)).openStream().close();
        }
        BookDetail2Activity detail = StorePath.detail(0);
        RecyclerView comments = detail.findViewById(R.id.comment_content_list);
        Sight.scrollTo(comments);
        // the second card, swiped in, shows its text within the list
        comments.scrollBy(comments.getWidth() / 2, 0);
        Sight.settle();
        TextView second = Sight.findText(comments.findViewHolderForAdapterPosition(1).itemView, "The map helps.");
        Sight.shot("detail-comments-second");
        // getGlobalVisibleRect is true only when some of the text lies inside the visible area, so
        // a card still off screen fails here.
        assertTrue(second != null && second.getGlobalVisibleRect(new android.graphics.Rect()));
        Sight.tap(Sight.row(comments, 0));
        CommentDetailActivity comment = StorePath.follow(detail, CommentDetailActivity.class);

        ListView list = comment.findViewById(R.id.comment_reply_list);
        View header = list.getChildAt(0);
        assertTrue(StoreScreensTest.texts(header), StoreScreensTest.texts(header).contains("Slow start, great ending."));
        // After the like, action 9026 is asked directly for the book, and its raw JSON must carry
        // "HasSupport":true; the "\A" delimiter reads the whole body as one token.
        Sight.tap(header.findViewById(R.id.zan));
        UrlBuilder list9026 = new UrlBuilder(false);
        list9026.putParam("BookId", "10001");
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(list9026.buildUrlWithAction(9026)).openStream(), "UTF-8")) {
            String onServer = in.useDelimiter("\\A").next();
            assertTrue(onServer, onServer.contains("\"HasSupport\":true"));
        }

        Sight.tap(comment.findViewById(R.id.edit_view));
        Intent replyIntent = shadowOf(comment).peekNextStartedActivity();
        CommentActivity reply = StorePath.follow(comment, CommentActivity.class);
        write(comment, replyIntent, reply, "Agreed!");
        Sight.shot("comment-reply");
        // The same ListView is read again, so the reply must appear without reopening the comment
        // page.
        assertTrue(rowsShown(list), rowsShown(list).contains("Agreed!"));
    }
}
