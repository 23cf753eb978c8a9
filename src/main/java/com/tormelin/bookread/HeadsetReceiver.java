/*
 * Turns audio broadcasts into HeadsetListener callbacks: register builds a filter for headset
 * plug, becoming-noisy and the media-button key-up action, and onReceive sends each action to one
 * listener method. unregister accepts a null receiver, and SimpleHeadsetListener supplies empty
 * methods so callers override only the callbacks they need.
 */
package com.tormelin.bookread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.bookread.text.MediaButtonReceiver;

public class HeadsetReceiver extends BroadcastReceiver {
	private HeadsetListener listener;

	public HeadsetReceiver() {
	}

	public void setListener(HeadsetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Listen to inserting and removing headset
		if (action.equals("android.media.AUDIO_BECOMING_NOISY")) {
			if (listener != null) {
				listener.onBecomingNoisy();
			}
		} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
			// Only a plug-in with state 1 is reported; an unplug, or an intent without the state
			// extra, is ignored.
			if (intent.hasExtra("state")
					&& intent.getIntExtra("state", 0) == 1) {
				if (listener != null) {
					listener.onHeadsetPlugged();
				}
			}
		} else if (action.equals(MediaButtonReceiver.KEY_UP_ACTION)) {
			if (listener != null) {
				listener.onAudioRouteChanged();
			}
		}
	}

	public static HeadsetReceiver register(Context context, HeadsetReceiver receiver,
			final HeadsetListener listener) {
		IntentFilter filter = new IntentFilter();
		// Listen to inserting and removing headset
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction("android.media.AUDIO_BECOMING_NOISY");
		filter.addAction(MediaButtonReceiver.KEY_UP_ACTION);
		// A receiver that is passed in is reused with the listener it already has; the listener
		// argument is applied only to a newly created receiver.
		if (null == receiver) {
			receiver = new HeadsetReceiver();
			receiver.setListener(listener);
		}

		context.registerReceiver(receiver, filter);
		return receiver;
	}

	public static void unregister(Context context, HeadsetReceiver headset) {
		if (headset != null)
			context.unregisterReceiver(headset);
	}

	public static interface HeadsetListener {
		public void onBecomingNoisy();

		public void onHeadsetPlugged();

		public void onAudioRouteChanged();
	}

	public static class SimpleHeadsetListener implements HeadsetListener {

		public void onBecomingNoisy() {
		}

		public void onHeadsetPlugged() {
		}

		public void onAudioRouteChanged() {
			
		}
	}
}
