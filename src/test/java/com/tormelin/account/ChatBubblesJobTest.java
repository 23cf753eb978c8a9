/*
 * Robolectric tests, with native graphics, of the customer service chat reached from the Mine tab.
 * Each test starts the content server through StandIn and posts messages into its accounts. It
 * then opens the chat as a user would and waits for the list. shown scrolls the list row by row to
 * find a visible view, because a ListView only has child views for rows on screen.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.MessageActivity;
import com.tormelin.reader.activity.ViewPictureActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;

/**
 * Mine, contact us: customer service's picture, book and rating messages are shown as their
 * bubbles; a picture opens full screen, a rating is sent back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatBubblesJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    @Test
    public void serverMessagesOfEachKindAreShown() throws Exception {
        server = StandIn.start();
        // Cover address of the first catalogue book on the same server, so the picture message
        // points at an image the server serves.
        String cover = server.getBaseUrl() + "covers/"
                + server.getCatalogue().getJSONArray("books").getJSONObject(0).getString("bookId") + ".png";
        // Each message is XML whose MessageType selects the bubble; the three posts give the
        // picture, book and rating bubbles checked below.
        server.accounts.postMessage("<root><MessageType>1</MessageType><Content>A picture</Content>"
                + "<Picture>" + cover + "</Picture><BigPicture>" + cover + "</BigPicture></root>");
        server.accounts.postMessage("<root><MessageType>2</MessageType><Content>A book</Content>"
                + "<BookName>Night Harbour</BookName><AuthorName>A. Writer</AuthorName></root>");
        server.accounts.postMessage("<root><MessageType>104</MessageType><Title>Rate our answer</Title>"
                + "<EvaluateTags>[{\"Name\":\"Good\",\"TagStr\":[\"fast\"]}]</EvaluateTags></root>");
        MessageActivity chat = openChat();
        ListView list = chat.findViewById(R.id.lv_more);
        // Waits until the adapter holds at least the three posted messages.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);

        View picture = shown(list, R.id.img);
        Sight.shot("chat_bubbles");
        // Tapping the picture must start ViewPictureActivity with the cover address as EXTRA_URL.
        ViewPictureActivity full = StandIn.tapTo(chat, picture, ViewPictureActivity.class); // full screen
        assertEquals(cover, full.getIntent().getStringExtra(ViewPictureActivity.EXTRA_URL));
        assertFalse(full.isFinishing());
        full.onBackPressed();
        StandIn.closeFinished();
        assertEquals("Night Harbour", ((TextView) shown(list, R.id.book_name)).getText().toString());
        View rating = shown(list, R.id.panel_comment);
        // The comment field lives inside the rating panel, so it is looked up there.
        EditText comment = rating.findViewById(R.id.comment);
        Sight.tap(comment);
        comment.setText("Quick answer");
        Sight.tap(shown(list, R.id.commit)); // the rating goes to customer service (found again: an answer arriving late scrolls the chat)
        // Waits for the server to record the rating, then checks that the remark is the typed
        // text.
        StandIn.await(() -> !server.accounts.ratings().isEmpty());
        assertEquals("Quick answer", server.accounts.ratings().get(0).getString("remark"));
    }

    @Test
    public void tappedLinkLosesItsHighlight() throws Exception {
        server = StandIn.start();
        server.accounts.postMessage("See <a href=\"https://help.example/rules\">the rules</a>");
        MessageActivity chat = openChat();
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> Sight.findText(list, "the rules") != null);
        TextView text = Sight.findText(list, "the rules");
        Sight.tapWords(text, "the rules"); // settles past the half second the highlight lasts
        Sight.shot("chat_link_tapped");
        // Every background span left on the text must be fully transparent, so a highlight that
        // outlasts the tap fails; text with no span passes.
        for (BackgroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), BackgroundColorSpan.class)) {
            assertEquals("the link keeps a highlight", 0, Color.alpha(span.getBackgroundColor()));
        }
    }

    /** Mine -> contact us, as a user opens the chat. */
    private static MessageActivity openChat() throws Exception {
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        View contact = StandIn.find(main, MyFragment.class).getView().findViewById(R.id.contact_us_rl);
        Sight.scrollTo(contact);
        return StandIn.tapTo(main, contact, MessageActivity.class);
    }

    /** The first view with this id that the list shows, scrolling through its rows. */
    private static View shown(ListView list, int id) throws InterruptedException {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // setSelection brings the row into view, and settle lets the list lay it out before
            // its children are searched.
            list.setSelection(position);
            Sight.settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View view = list.getChildAt(i).findViewById(id);
                // A match must be shown, have height and lie on screen, which skips recycled or
                // clipped rows.
                if (view != null && view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect())) {
                    return view;
                }
            }
        }
        // Fails with the id's resource name when no row ever shows the view.
        throw new AssertionError("the list shows no view " + list.getResources().getResourceEntryName(id));
    }
}
