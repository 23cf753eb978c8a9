/*
 * A headset play/pause press is fed to the receiver as a down event, then an up event. The
 * application's shadow must then show exactly one broadcast, carrying the receiver's
 * KEY_UP_ACTION, so the down event must send nothing.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.tormelin.bookread.text.MediaButtonReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A headset play/pause key press reaches the listen code as one "keyup" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

    @Test
    public void playPauseKeyReleaseSendsKeyUp() {
        Context context = RuntimeEnvironment.getApplication();
        MediaButtonReceiver receiver = new MediaButtonReceiver();
        // Down comes before up, as in a real press. Because only one broadcast is allowed, the
        // down event must produce none.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            receiver.onReceive(context, intent);
        }
        // Collects every broadcast the application sent during this test.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(MediaButtonReceiver.KEY_UP_ACTION, sent.get(0).getAction());
    }
}
