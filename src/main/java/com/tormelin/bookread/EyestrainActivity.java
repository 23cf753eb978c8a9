/*
 * Shows a full-screen rest reminder that closes on a tap, plus a panel whose button pauses
 * EyestrainTimer before closing. Opening and every finish use the fade_in_eye and fade_out_eye
 * transitions.
 */
package com.tormelin.bookread;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EyestrainActivity extends Activity {

	private View listenPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout cannot be inflated, garbage collection is requested and the screen closes
		// at once rather than running with no views.
		try {
			setContentView(R.layout.layout_eye);
		} catch (InflateException e) {
			e.printStackTrace();
			System.gc();
			finish();
			return;
		}

		findViewById(R.id.eye_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}

		});

		findViewById(R.id.btn_listen_goto).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				EyestrainTimer.setPaused(true);
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		listenPanel = findViewById(R.id.panel_listen_goto);
		listenPanel.setVisibility(View.GONE);

		// Giving the panel its own click handler makes it consume its taps, which are then only
		// reported to analytics.
		listenPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// The panel starts hidden and is shown 500 ms later on the thread running onCreate;
		// onResume also shows it.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(null != listenPanel) {
					listenPanel.setVisibility(View.VISIBLE);
				}
			};
		};

		handler.sendEmptyMessageDelayed(0, 500);

		overridePendingTransition(R.anim.fade_in_eye, R.anim.hold);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(null != listenPanel) {
			listenPanel.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out_eye);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
