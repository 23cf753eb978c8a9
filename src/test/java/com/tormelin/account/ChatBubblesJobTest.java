package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.commonlib.user.UserInfoLiveData;
import com.tormelin.reader.activity.MessageActivity;
import com.tormelin.reader.activity.ViewPictureActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/**
 * Mine, contact us: customer service's picture, book and rating messages are shown as their
 * bubbles; a picture opens full screen, a rating is sent back.
 */
@RunWith(RobolectricTestRunner.class)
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
        String cover = server.getBaseUrl() + "covers/"
                + server.getCatalogue().getJSONArray("books").getJSONObject(0).getString("bookId") + ".png";
        server.accounts.postMessage("<root><MessageType>1</MessageType><Content>A picture</Content>"
                + "<Picture>" + cover + "</Picture><BigPicture>" + cover + "</BigPicture></root>");
        server.accounts.postMessage("<root><MessageType>2</MessageType><Content>A book</Content>"
                + "<BookName>Night Harbour</BookName><AuthorName>A. Writer</AuthorName></root>");
        server.accounts.postMessage("<root><MessageType>104</MessageType><Title>Rate our answer</Title>"
                + "<EvaluateTags>[{\"Name\":\"Good\",\"TagStr\":[\"fast\"]}]</EvaluateTags></root>");
        MyFragment mine = StandIn.openTab(MyFragment.class);
        StandIn.await(() -> UserInfoLiveData.getInstance().getValue() != null);
        while (shadowOf(mine.requireActivity()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        mine.getView().findViewById(R.id.contact_us_rl).performClick();
        Intent next = shadowOf(mine.requireActivity()).getNextStartedActivity();
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        assertFalse(chat.isFinishing());
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);

        ListAdapter adapter = list.getAdapter();
        View picture = null, book = null, rating = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            picture = picture != null ? picture : row.findViewById(R.id.img);
            book = book != null ? book : row.findViewById(R.id.book_name);
            rating = rating != null ? rating : row.findViewById(R.id.panel_comment);
        }
        assertNotNull(picture);
        picture.performClick(); // the picture opens full screen
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(cover, full.getStringExtra(ViewPictureActivity.EXTRA_URL));
        assertFalse(Robolectric.buildActivity(ViewPictureActivity.class, full).setup().get().isFinishing());
        assertEquals("Night Harbour", ((TextView) book).getText().toString());
        assertEquals(View.VISIBLE, rating.getVisibility());
        ((EditText) rating.findViewById(R.id.comment)).setText("Quick answer");
        rating.findViewById(R.id.commit).performClick(); // the rating goes to customer service
        StandIn.await(() -> !server.accounts.ratings().isEmpty());
        assertEquals("Quick answer", server.accounts.ratings().get(0).getString("remark"));
    }
}
