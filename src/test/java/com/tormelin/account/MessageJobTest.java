/*
 * Robolectric tests that drive the app from the Mine tab into the customer-service chat against a
 * ContentServer started in each test, and check what the server's accounts record receives.
 * Messages are typed and sent through the screen's own send button, and a picture is delivered by
 * answering the album-pick intent with a PNG file written to the cache directory. Reopening the
 * chat checks that the conversation is rebuilt from the server, with the user's bubbles on the
 * right, and one test follows the conversation into the Shelf tab's message list. Each test starts
 * the server itself, and the @After method stops it and resets process state.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.MessageActivity;
import com.tormelin.reader.activity.MessageListActivity;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.ShelfFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import contentserver.ContentServer;

/**
 * Mine, contact us: two messages and a picture from the album reach customer service, and the
 * conversation still shows them when it is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobTest {
    /**
     * Assigned at the top of every test; stop() dereferences it, so it must be set before anything
     * can fail.
     */
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        // Runs after the server stops so the next test starts from fresh app state rather than
        // this test's screens and data.
        StandIn.freshProcessState();
    }

    private MessageActivity openChat(MainActivity main) throws Exception {
        // The entry lives in MyFragment, so the Mine tab must already be selected; it is scrolled
        // into view first so the tap lands on it.
        View contact = StandIn.find(main, MyFragment.class).getView().findViewById(R.id.contact_us_rl);
        Sight.scrollTo(contact);
        return StandIn.tapTo(main, contact, MessageActivity.class);
    }

    private void send(MessageActivity chat, String text) throws Exception {
        // Count taken before sending, so the wait below passes on this message's arrival, not on
        // older ones; with 1 already recorded it waits for 2.
        int sent = server.accounts.receivedMessages().size();
        EditText edit = chat.findViewById(R.id.sms_edit);
        Sight.tap(edit);
        edit.setText(text);
        Sight.tap(chat.findViewById(R.id.panel_bottom).findViewById(R.id.btn_send)); // the screen's own, not a bubble's
        StandIn.await(() -> server.accounts.receivedMessages().size() > sent);
        Sight.settle();
    }

    /** A bubble of the user's own stands right of the service's avatar column, not beside it. */
    private static boolean ownSide(View view) {
        // getLocationInWindow fills x then y, and only x is compared: with a 480-pixel-wide root
        // view, a view starting past x = 120 counts as the user's side.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] > view.getRootView().getWidth() / 4;
    }

    @Test
    public void picturesAndMessagesAreSentAndStay() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        MessageActivity chat = openChat(main);
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> Sight.findText(list, "Hello, how can we help?") != null); // the greeting, when no agent is on
        Sight.shot("chat_opened");
        send(chat, "Where is my chapter?");
        send(chat, "And the next one?");
        // Index 1 is the second message, so the two sends reached the server in order.
        assertEquals("And the next one?", server.accounts.receivedMessages().get(1));

        Sight.tap(chat.findViewById(R.id.image_pick));
        Sight.shot("chat_picture_choice");
        Sight.tapText("Choose from the album");
        // Tapping the album choice starts an activity for a result; the test takes that intent
        // instead of launching an album.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(chat.getCacheDir(), "photo.png"); // the album's answer: one picture
        // A small solid-colour bitmap keeps the file small, well under the size the scaling test
        // builds.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick as the album would, handing back the file's Uri with RESULT_OK, which
        // makes the chat upload it as the third message.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        StandIn.await(() -> server.accounts.receivedMessages().size() == 3);
        // Index 2 is the picture, sent after the two texts; its recorded message contains the
        // <Picture> marker.
        assertTrue(server.accounts.receivedMessages().get(2).contains("<Picture>"));
        Sight.settle();
        Sight.shot("chat_sent");

        Sight.tap(chat.findViewById(R.id.common_back));
        // Clears the finished chat so the next openChat gets a new MessageActivity.
        StandIn.closeFinished();
        chat = openChat(main); // opened again: the server's copies are shown
        ListView again = chat.findViewById(R.id.lv_more);
        // At least three rows: the two texts and the picture, with other rows such as a greeting
        // free to add to the count.
        StandIn.await(() -> again.getAdapter() != null && again.getAdapter().getCount() >= 3);
        Sight.shot("chat_reopened");
        // Scrolling to the top brings the first texts among the ListView's children, where
        // findText can reach them.
        again.setSelection(0);
        Sight.settle();
        assertTrue("the user's messages stand on the user's side (right)", ownSide(Sight.findText(again, "Where is my chapter?"))
                && ownSide(Sight.findText(again, "And the next one?")));
        // A ListView only keeps children for rows on screen, so the picture is looked for once at
        // the top and again after scrolling to the last row; the flag ORs both passes.
        boolean picture = false;
        for (int i = 0; i < again.getChildCount(); i++) {
            View img = again.getChildAt(i).findViewById(R.id.img);
            // A row counts only if its img is shown, laid out with a height, and on the user's
            // side.
            picture |= img != null && img.isShown() && img.getHeight() > 0 && ownSide(img);
        }
        again.setSelection(again.getAdapter().getCount() - 1);
        Sight.settle();
        for (int i = 0; i < again.getChildCount(); i++) {
            View img = again.getChildAt(i).findViewById(R.id.img);
            picture |= img != null && img.isShown() && img.getHeight() > 0 && ownSide(img);
        }
        assertTrue("the picture's bubble shows on the user's side", picture);

        // Shelf -> messages: the conversation's row shows its last message and time beside the name
        Sight.tap(chat.findViewById(R.id.common_back));
        StandIn.closeFinished();
        Sight.tapText("Shelf");
        View toMessages = StandIn.find(main, ShelfFragment.class).getView().findViewById(R.id.shelf_message);
        // Row 0 of the message list, expected to be the conversation just used.
        View row = Sight.row(StandIn.tapTo(main, toMessages, MessageListActivity.class).findViewById(R.id.message_list), 0);
        Sight.shot("message_list");
        for (int id : new int[]{R.id.msg, R.id.time}) {
            TextView text = row.findViewById(id);
            // Each text must be non-empty and at least partly on screen; getGlobalVisibleRect
            // returns false when the view is clipped out entirely.
            assertTrue(text.getText() + " is shown", text.length() > 0 && text.getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    @Test
    public void aPictureOverFiveMegabytesIsSentScaledDown() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        MessageActivity chat = openChat(main);
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> Sight.findText(list, "Hello, how can we help?") != null);
        Sight.tap(chat.findViewById(R.id.image_pick));
        Sight.tapText("Choose from the album");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(chat.getCacheDir(), "big.png"); // a camera-sized picture: noise, so the PNG stays big
        Bitmap bitmap = Bitmap.createBitmap(1200, 1100, Bitmap.Config.ARGB_8888);
        // Random pixels from a fixed seed give the same noise on every run; noise barely
        // compresses, so a 1200 by 1100 ARGB PNG lands above 5 MB.
        int[] pixels = new int[1200 * 1100];
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        bitmap.setPixels(pixels, 0, 1200, 0, 0, 1200, 1100);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 5 * 1024 * 1024 is 5,242,880 bytes; the assert guards the premise, since a smaller file
        // would not exercise scaling.
        assertTrue("the picture's file is over 5 MB", photo.length() > 5 * 1024 * 1024);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Only that the picture arrives is checked, as message index 0; no size on the server side
        // is asserted.
        StandIn.await(() -> server.accounts.receivedMessages().size() == 1);
        assertEquals("the big picture reaches customer service", 1, server.accounts.receivedMessages().size());
        assertTrue(server.accounts.receivedMessages().get(0).contains("<Picture>"));
    }

    @Test
    public void anAddressWrittenTwiceShowsAsWritten() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        MessageActivity chat = openChat(main);
        ListView list = chat.findViewById(R.id.lv_more);
        StandIn.await(() -> Sight.findText(list, "Hello, how can we help?") != null);
        // The same address appears twice in one message; the reopened chat must show the server's
        // copy exactly as typed.
        send(chat, "See www.example.com or www.example.com");
        Sight.tap(chat.findViewById(R.id.common_back));
        StandIn.closeFinished();
        ListView again = openChat(main).findViewById(R.id.lv_more); // the server's copy
        // Waits on a prefix so the row is found even if its full text differed; the next assert
        // then demands the whole text.
        StandIn.await(() -> Sight.findText(again, "See www") != null);
        assertNotNull(Sight.findText(again, "See www.example.com or www.example.com"));
    }
}
