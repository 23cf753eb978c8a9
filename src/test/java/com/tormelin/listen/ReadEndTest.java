/*
 * Walks from a book's detail page through the reader to the end page, using helpers from
 * ShareBookTest, ReaderJobsTest and NotesJobsTest and the server set up by ListenJobsBase.
 * openEndPage taps the read button and builds the reader from the intent it starts. It then
 * presses "Next" up to four times until the reader starts ReadEndActivity for book 10003, and
 * builds that page. One test checks the share button's chooser intent, and the other checks the
 * text of the ad group's first child.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.ReadEndActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The book's end page, reached from the reader past the last chapter: it shares the book's link (40026's
 * shareLink) through the share sheet and shows the ad unit the server names over the ad SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadEndTest extends ListenJobsBase {
    /** Store -> book -> read -> "next chapter" past the last chapter -> the book's end page. */
    private ReadEndActivity openEndPage() throws Exception {
        // an earlier test's reading record would open the book at its paid last chapter
        com.tormelin.bookread.text.ReaderJobsTest.freshStores();
        // Opens the book at position 1 in the store, whose id must come back as 10003 below.
        BookDetail2Activity detail = ShareBookTest.openBook(1);
        Sight.tap(detail.findViewById(com.jr.changduxiaoshuo.R.id.read_now_tv));
        Intent intent = null;
        // Up to ten settle rounds, until the detail page has started the reader.
        for (int i = 0; i < 10 && intent == null; i++) {
            ShareBookTest.settle();
            intent = shadowOf(detail).getNextStartedActivity();
        }
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get();
        ShareBookTest.settle();
        Intent end = null;
        // Up to four "Next" presses, each able to move one chapter on. The loop ends as soon as
        // the end page's intent is seen.
        for (int k = 0; k < 4 && end == null; k++) {
            View next = reader.findViewById(com.tormelin.bookread.R.id.button_forware);
            // "Next" is visible only while the reader's menu shows. A tap at 0.5, the page's
            // middle, brings the menu up.
            if (!next.isShown()) { // a tap on the page's centre shows the menu with its "Next"
                com.tormelin.bookread.text.NotesJobsTest.closeReward(reader);
                com.tormelin.bookread.text.ReaderJobsTest.tap(ReflectionHelpers.getField(reader, "textDraw"), 0.5f);
            }
            com.tormelin.commonlib.utils.ThrottleGuard.reset(); // the double-tap throttle counts a second of real time
            Sight.tap(next);
            ShareBookTest.settle();
            // Drains started intents until the first one for ReadEndActivity. Any intents before
            // it are discarded.
            for (Intent started; end == null && (started = shadowOf(reader).getNextStartedActivity()) != null; ) {
                end = ReadEndActivity.class.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
        }
        assertNotNull("the end page is opened", end);
        assertEquals("10003", end.getStringExtra(ReadEndActivity.EXTRA_BOOK_ID));
        ReadEndActivity page = Robolectric.buildActivity(ReadEndActivity.class, end).setup().get();
        ShareBookTest.settle();
        return page;
    }

    @Test
    public void endPageSharesTheBook() throws Exception {
        ReadEndActivity page = openEndPage();
        ViewGroup right = page.findViewById(com.tormelin.imageviewlib.R.id.rightCustomPanel);
        // The first child of the right-hand panel is treated as the share button.
        right.getChildAt(0).performClick();

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text is the server's base URL plus "books/" and the book id.
        assertEquals(server.getBaseUrl() + "books/10003", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void endPageShowsTheServersAd() throws Exception {
        ReadEndActivity page = openEndPage();
        ViewGroup ads = page.findViewById(com.jr.changduxiaoshuo.R.id.ad_group);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The first ad view's text is "AD " followed by the unit name the server supplied.
        assertEquals("AD read_end_native", ((TextView) ads.getChildAt(0)).getText().toString());
    }
}
