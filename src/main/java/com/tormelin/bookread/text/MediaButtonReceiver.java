/*
 * Turns the release of a headset-hook or play/pause media button into an app broadcast with action
 * KEY_UP_ACTION. Presses are ignored, and so are stop, next, previous and all other keys.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

	static public String KEY_UP_ACTION="keyup";

	public MediaButtonReceiver() {
		super();
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null) {
				return;
			}

			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// do nothing
					break;
				case KeyEvent.ACTION_UP:
					// send broadcast
					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_HEADSETHOOK:
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
							// The relayed intent has no extras and no package set, so only its
							// action tells receivers what happened.
							context.sendBroadcast(new Intent(KEY_UP_ACTION));
							break;
						case KeyEvent.KEYCODE_MEDIA_STOP:
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							break;
					}
					break;
			}
		}
	}

}
