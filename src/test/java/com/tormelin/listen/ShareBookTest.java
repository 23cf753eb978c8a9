package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.reader.share.mime.ShareBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a book's link opens the Android share sheet with the link as plain text. */
@RunWith(RobolectricTestRunner.class)
public class ShareBookTest {

    @Test
    public void shareOpensTheShareSheetWithTheLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareBuilder.from(activity).setType("text/plain").setText("http://127.0.0.1/book/1001").build().share();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://127.0.0.1/book/1001", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
