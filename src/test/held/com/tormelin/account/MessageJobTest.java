package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.MessageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/** Mine, contact us: a message to customer service reaches the stand-in and its answer is listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void messageIsSentAndTheAnswerListed() throws Exception {
        server = StandIn.start();
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ((EditText) chat.findViewById(R.id.sms_edit)).setText("Where is my chapter?");
        chat.findViewById(R.id.btn_send).performClick();
        StandIn.await(() -> !server.accounts.receivedMessages().isEmpty());
        assertEquals("Where is my chapter?", server.accounts.receivedMessages().get(0));
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
