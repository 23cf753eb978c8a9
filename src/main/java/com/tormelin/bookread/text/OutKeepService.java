/*
 * Keeps a one-pixel transparent view attached to the window manager for as long as this unbound
 * service exists, and removes it when the service is destroyed. The static running flag and
 * keepLayer field hold that state for the whole process. Because the layer is static, other code
 * can call showKeepLayer at any time. It does nothing until onCreate has built the layer and again
 * after onDestroy clears it.
 */
package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * 拉活service
 */
public class OutKeepService extends Service {

	/**
	 * Set true at the start of onCreate and false at the start of onDestroy, whether or not the
	 * overlay was actually added.
	 */
	public static boolean running = false;

	public final static int KEEP_SIZE = 90;

	private static OutKeepLayer keepLayer = null;

	static WindowManager.LayoutParams layoutParams = null;

	static WindowManager windowManager;

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		// Must be assigned before showKeepLayer runs, since that method returns at once while
		// keepLayer is null.
		keepLayer = new OutKeepLayer(this);
		try {
			showKeepLayer();
			// A 1x1 window that is neither focusable nor touchable, so it never takes input from
			// the screen below it; any exception while adding it is only printed and the service
			// keeps running.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSPARENT);

			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(keepLayer, params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void showKeepLayer() {
		if (keepLayer == null)
			return;

		if (null != keepLayer) {
			keepLayer.setColor(1, 0, 0, 0);
			keepLayer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		running = false;
		try {
			if (null != keepLayer) {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(keepLayer);
				// Clearing the static field turns later showKeepLayer calls into no-ops.
				keepLayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
