/*
 * Schedules a one-shot reminder on a java.util.Timer whose delay comes from the remind level in
 * ReadSettings, and cancels it through stop. Its state lives in static fields, so all callers
 * share one pending timer. start2 schedules only while timer is null, and both the fired task and
 * stop set it back to null so a later start2 can schedule again. When the timer fires, it posts
 * message 0 to handler and then stops itself.
 */
package com.tormelin.bookread;

import android.os.Handler;
import android.os.Message;

import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.setting.ReadSettings;

import java.util.Timer;
import java.util.TimerTask;

public class EyestrainTimer {
	public static final int DEFAULT_PERIOD = 1300;
	public static final long NO_INTERVAL = -1L;

	public static final long[] intervals = {  };

	private static Timer timer;
	private static boolean paused;
	protected static boolean enabled;
	public static boolean timerActive = false;

	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Starts a one-shot reminder timer for the current remind level, or stops it when not applicable.
	 */
	public static void start2() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final int level = ReadSettings.getInstance().getRemindLevel();

				// Checked on the worker thread before scheduling: when the level has no interval
				// or the time is outside the remind window, any pending timer is cleared instead.
				if (getInterval(level) == NO_INTERVAL || !isInRemindTime()) {
					stop();
					return;
				}

				if (timer == null) {
					timerActive = true;
					try {
						long now = System.currentTimeMillis();
						timer = new Timer("eyestrain_timer_" + now);
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								// Rechecked when the timer fires, because stop may have cleared
								// timerActive or the remind window may have closed during the
								// delay.
								if (timerActive && isInRemindTime()) {
									if (handler != null) {
										handler.sendEmptyMessage(0);
									}
									stop();
								}
							}
						}, getInterval(level));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public static void stop() {
		if (timer != null) {
			timerActive = false;
			timer.cancel();
			timer = null;
		}
		Logger.debug("-- clean timer --");
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		EyestrainTimer.enabled = enabled;
	}

	/**
	 * @return the isPaused
	 */
	public static boolean isPaused() {
		return paused;
	}

	/**
	 * @param isPaused
	 *            the isPaused to set
	 */
	public static void setPaused(boolean isPaused) {
		EyestrainTimer.paused = isPaused;
	}

	/**
	 * A level past the end of the table maps to its first entry, and an empty table yields
	 * NO_INTERVAL; for example, level 5 in a three-entry table returns intervals[0].
	 */
	public static long getInterval(int level) {
		if (level >= intervals.length) {
			return intervals.length > 0 ? intervals[0] : NO_INTERVAL;
		} else {
			return intervals[level];
		}
	}

	public static boolean isInRemindTime() {
		return false;
	}
}
