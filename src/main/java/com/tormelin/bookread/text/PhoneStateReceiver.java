/*
 * Forwards phone call state to one optional listener. Each received broadcast registers the same
 * PhoneStateListener with the telephony service. That listener maps idle, ringing and off-hook
 * states to the matching CallStateListener callback.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {

	/**
	 * May be null or replaced at any time; every callback below checks it before use.
	 */
	CallStateListener listener;

	public interface CallStateListener {
		void onCallIdle();

		void onCallRinging();

		void onCallOffhook();
	}

	public void setListener(CallStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 监听电话
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registering the same listener object again on each broadcast keeps a single subscription
		// instead of stacking new ones.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (listener != null) {
					listener.onCallIdle();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (listener != null) {
					listener.onCallRinging();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (listener != null) {
					listener.onCallOffhook();
				}
				break;
			// Any other state code is ignored.
			default:
				break;
			}
		}
	};
}
