package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.MessageActivity;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.commonlib.user.UserInfoLiveData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** Mine, contact us: a message to customer service reaches the stand-in and its answer is listed. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    @Test
    public void messageIsSentAndTheAnswerListed() throws Exception {
        server = StandIn.start();
        MyFragment mine = StandIn.openTab(MyFragment.class);
        StandIn.await(() -> UserInfoLiveData.getInstance().getValue() != null); // MainActivity's user load
        while (shadowOf(mine.requireActivity()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        mine.getView().findViewById(R.id.contact_us_rl).performClick();
        Intent next = shadowOf(mine.requireActivity()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        ((EditText) chat.findViewById(R.id.sms_edit)).setText("Where is my chapter?");
        ViewGroup bar = (ViewGroup) chat.findViewById(R.id.sms_edit).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.btn_send) { // the screen's own, not a list bubble's
                bar.getChildAt(i).performClick();
            }
        }
        StandIn.await(() -> !server.accounts.receivedMessages().isEmpty());
        assertEquals("Where is my chapter?", server.accounts.receivedMessages().get(0));
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
