/*
 * Reaches the first featured book's detail page through the store by taps and taps its share
 * button. It then checks that the started activity is a chooser wrapping a plain-text send intent.
 * That intent's text must be the server's base URL plus the book's path. The server comes from
 * ListenJobsBase; settle and openBook are reused by other tests.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.store.StorePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Store -> book -> share: the detail page opens the Android share sheet with the book's link as plain text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareBookTest extends ListenJobsBase {
    /**
     * Twenty passes of 25 ms real sleep and 100 ms of looper time: about half a second of wall
     * clock and two seconds of simulated time.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** MainActivity -> store tab -> the detail page of the featured book at position, by taps. */
    static BookDetail2Activity openBook(int position) throws Exception {
        return StorePath.detail(position);
    }

    @Test
    public void shareOpensTheShareSheetWithTheLink() throws Exception {
        BookDetail2Activity detail = openBook(0);
        Sight.tap(detail.findViewById(com.tormelin.bookread.R.id.btn_share));

        // The share tap's first started activity must be the chooser; the send intent travels
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(server.getBaseUrl() + "books/10001", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
