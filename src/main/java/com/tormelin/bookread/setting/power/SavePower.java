/*
 * A process-wide singleton for reading power settings: day and night hour windows with their
 * brightness levels, manual and current brightness, and wifi, gps and network flags. It loads and
 * saves these in SharedPreferences, and only the six schedule fields travel through a Parcel.
 * updateMode picks day, night or system mode from the current hour, and applyMode pushes the
 * matching brightness to the Activity window through BrightnessRegulator. A static ModeSet records
 * the system brightness and wifi state when it is first created, and restore() reapplies that
 * record and drops the singleton. A static Handler debounces brightness changes by 50 ms and keeps
 * at most one pending message of each kind.
 */
package com.tormelin.bookread.setting.power;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.cache.Logger;
import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.setting.ModeSet;

import java.util.Calendar;
import java.util.Date;

public class SavePower implements Parcelable {

	/**
	 * Rebuilds objects through the private Parcel constructor, and newArray hands back a typed
	 * SavePower array.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		public SavePower[] newSavePowerArray(int size) {
			return new SavePower[size];
		}

		public SavePower fromParcel(Parcel in) {
			return new SavePower(in);
		}

		public Object[] newArray(int size) {
			return newSavePowerArray(size);
		}
	};

	/**
	 * Returns the ModeSet brightness, which getModeSet sets from the system setting when it first
	 * creates the ModeSet.
	 */
	public int getSystemLight(Activity activity) {
		return getModeSet().getScreenLight();
	}

	static SavePower instance = null;

	/**
	 * Created lazily under LOCK, and construction loads the saved preferences. Because restore()
	 * sets instance to null, the next call builds a fresh object that reads the preferences again.
	 */
	public static SavePower getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new SavePower();
			}
		}
		return instance;
	}

	private SavePower() {
		initialize();
	}

	/**
	 * Reads only the six keys written by writeToParcel. It does not call initialize, so every
	 * other field keeps its declared default (manual and current 56, wifi true).
	 */
	private SavePower(Parcel source) {
		Bundle b = source.readBundle();
		this.dayStartHour = b.getInt("dayStartHour");
		this.dayEndHour = b.getInt("dayEndHour");
		this.nightStartHour = b.getInt("nightStartHour");
		this.nightEndHour = b.getInt("nightEndHour");
		this.dayScreenLight = b.getInt("dayScreenLight");
		this.nightScreenLight = b.getInt("nightScreenLight");
	}

	public void initialize() {
		Logger.info("init");
		loadPrefs();
	}

	/**
	 * Reapplies the ModeSet record: brightness only when isRestoreLight is set, then wifi through
	 * setWifi, which can only switch wifi off, then the location hooks.
	 */
	public void restore(Activity activity, boolean isRestoreLight,
			boolean isDefaultOveride) {
		// 恢复调整的亮度
		if (isRestoreLight) {
			Logger.debug("$$  restoreSystemLightValue:"
					+ getModeSet().getScreenLight());
			applyBrightness(activity, getModeSet().getScreenLight());
		}
		// 恢复WIFI
		setWifi(LocalViewCacheManager.getContext(), getModeSet().isWifiEnabled());
		// 恢复网络定位
		onNetworkChanged(getModeSet().isLocateByGps());
		// 恢复GPS
		onGpsChanged(getModeSet().isLocateByNet());

		// Clears only the singleton, not the static modeSet, so the record taken at first use
		// lives on.
		instance = null;
	}

	private static final String PREFS_NAME = "myPowerSetParams";
	/**
	 * Each stored value is addressed by its position in this array, so reordering it would mix up
	 * values already saved on the device.
	 */
	private static String[] PREF_KEYS = { "p0", "p1", "p2", "p3", "p4", "p5",
			"p6", "p7", "p8", "p9", "p10", "p11", "p12" };

	/**
	 * The defaults match the field initialisers: day 8 to 18 at 63, night 18 to 8 at 96, manual
	 * and current 56, wifi on, gps and network off.
	 */
	private void loadPrefs() {
		SharedPreferences settings = LocalViewCacheManager.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		this.dayStartHour = settings.getInt(PREF_KEYS[0], 8);
		this.dayEndHour = settings.getInt(PREF_KEYS[1], 18);
		this.dayScreenLight = settings.getInt(PREF_KEYS[2], 63);
		this.nightStartHour = settings.getInt(PREF_KEYS[3], 18);
		this.nightEndHour = settings.getInt(PREF_KEYS[4], 8);
		this.nightScreenLight = settings.getInt(PREF_KEYS[5], 96);
		this.manualScreenLight = settings.getInt(PREF_KEYS[6], 56);
		this.currentScreenLight = settings.getInt(PREF_KEYS[7], 56);
		this.wifiEnabled = settings.getBoolean(PREF_KEYS[10], true);
		this.gpsEnabled = settings.getBoolean(PREF_KEYS[11], false);
		this.networkEnabled = settings.getBoolean(PREF_KEYS[12], false);
	}

	/**
	 * Uses the same index-to-field mapping as loadPrefs. commit writes synchronously before
	 * returning.
	 */
	public void savePrefs() {
		SharedPreferences settings = LocalViewCacheManager.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(PREF_KEYS[0], this.dayStartHour);
		editor.putInt(PREF_KEYS[1], this.dayEndHour);
		editor.putInt(PREF_KEYS[2], this.dayScreenLight);
		editor.putInt(PREF_KEYS[3], this.nightStartHour);
		editor.putInt(PREF_KEYS[4], this.nightEndHour);
		editor.putInt(PREF_KEYS[5], this.nightScreenLight);
		editor.putInt(PREF_KEYS[6], this.manualScreenLight);
		editor.putInt(PREF_KEYS[7], this.currentScreenLight);
		editor.putBoolean(PREF_KEYS[10], this.wifiEnabled);
		editor.putBoolean(PREF_KEYS[11], this.gpsEnabled);
		editor.putBoolean(PREF_KEYS[12], this.networkEnabled);

		editor.commit();
	}

	private static Object LOCK = new Object();

	/**
	 * Hours run from 0 to 23 and are read by isInRange as a half-open window from start to end.
	 */
	private int dayStartHour = 8;

	private int dayEndHour = 18;

	private int dayScreenLight = 63;

	private int nightStartHour = 18;

	/**
	 * The night end (8) is below the night start (18), so isInRange treats the night window as
	 * wrapping past midnight.
	 */
	private int nightEndHour = 8;

	private int nightScreenLight = 96;

	private int manualScreenLight = 56;

	private int currentScreenLight = 56;

	private boolean wifiEnabled = true;

	private boolean gpsEnabled = false;

	private boolean networkEnabled = false;

	/**
	 * Set by applyScheduledLight to the window it applied last. Here it appears only in debug
	 * logs.
	 */
	private int lastAppliedState = STATE_DAY;

	public int getDayStartHour() {
		return this.dayStartHour;
	}

	public void setDayStartHour(int dayStartHour) {
		this.dayStartHour = dayStartHour;
	}

	public int getDayEndHour() {
		return this.dayEndHour;
	}

	public void setDayEndHour(int dayEndHour) {
		this.dayEndHour = dayEndHour;
	}

	public int getDayScreenLight() {
		return this.dayScreenLight;
	}

	public void setDayScreenLight(int dayScreenLight) {
		this.dayScreenLight = dayScreenLight;
	}

	public int getNightStartHour() {
		return this.nightStartHour;
	}

	public void setNightStartHour(int nightStartHour) {
		this.nightStartHour = nightStartHour;
	}

	public int getNightEndHour() {
		return this.nightEndHour;
	}

	public void setNightEndHour(int nightEndHour) {
		this.nightEndHour = nightEndHour;
	}

	public int getNightScreenLight() {
		return this.nightScreenLight;
	}

	public void setNightScreenLight(int nightScreenLight) {
		this.nightScreenLight = nightScreenLight;
	}

	public int getManualScreenLight() {
		return this.manualScreenLight;
	}

	public void setManualScreenLight(int manualScreenLight) {
		this.manualScreenLight = manualScreenLight;
	}

	public int getCurrentScreenLight() {
		return this.currentScreenLight;
	}

	/**
	 * Stores the value and forces it onto the window straight away. It does not persist the value,
	 * which needs savePrefs.
	 */
	public void setCurrentScreenLight(Activity activity, int currentScreenLight) {
		this.currentScreenLight = currentScreenLight;
		applyBrightness(activity, currentScreenLight);

	}

	public boolean isWifiEnabled2() {
		return this.wifiEnabled;
	}

	/**
	 * Records the wanted state first, then returns whatever setWifi reports.
	 */
	public boolean setWifiEnabled(Context context, boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
		boolean ret = setWifi(context, this.wifiEnabled);
		return ret;
	}

	public boolean isGpsEnabled() {
		return this.gpsEnabled;
	}

	/**
	 * Stores the flag and then calls the hook, whose body is empty here.
	 */
	public void setGpsEnabled(boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
		onGpsChanged(this.gpsEnabled);
	}

	public boolean isNetworkEnabled() {
		return this.networkEnabled;
	}

	public void setNetworkEnabled(boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
		onNetworkChanged(this.networkEnabled);
	}

	/**
	 * 得到当前亮度值
	 * 
	 * @param context
	 * @return
	 */
	public static int getSystemBrightness(Context context) {
		// Stays -1 when the system setting cannot be read, because the exception is logged and
		// swallowed.
		int systemBrightness = -1;
		try {
			systemBrightness = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception ex) {
			Logger.error(ex);
		}
		return systemBrightness;
	}

	/**
	 * Message codes for the debounce handler. arg1 carries the brightness value and obj carries
	 * the Activity.
	 */
	public static final int SET_LIGHT_MESSAGE = 1120;

	public static final int RESTORE_LIGHT_MESSAGE = 1130;

	public static final int MESSAGE_DELAY_MS = 50;

	public static void applyActivityBrightness(Activity activity, int brightness) {
		BrightnessRegulator.applyWindowBrightness(activity, brightness);
	}

	public static void applyBrightness(Activity activity, int brightness) {
		// 应用亮度到当前页
		BrightnessRegulator.applyWindowBrightnessForced(activity, brightness);
	}

	/**
	 * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * first loads SavePower. SET messages go to the forced apply, RESTORE messages to the plain
	 * one.
	 */
	private static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SET_LIGHT_MESSAGE && msg.obj != null
					&& msg.obj instanceof Activity) {
				SavePower.applyBrightness((Activity) msg.obj, msg.arg1);
			} else if (msg.what == RESTORE_LIGHT_MESSAGE && msg.obj != null
					&& msg.obj instanceof Activity) {
				SavePower.applyActivityBrightness((Activity) msg.obj, msg.arg1);
			}
		}
	};

	/**
	 * Removes any pending SET message before posting a new one 50 ms ahead. For example, three
	 * calls within 20 ms lead to one apply, using the last value.
	 */
	public static void applyBrightnessDelayed(Activity activity, int brightness) {
		if (messageHandler != null) {
			if (messageHandler.hasMessages(SET_LIGHT_MESSAGE)) {
				messageHandler.removeMessages(SET_LIGHT_MESSAGE);
			}
			messageHandler.sendMessageDelayed(messageHandler.obtainMessage(
					SET_LIGHT_MESSAGE, brightness, brightness, activity),
					MESSAGE_DELAY_MS);
		}
	}

	/**
	 * Cancels a pending delayed SET so that a stale value cannot overwrite this immediate one 50
	 * ms later.
	 */
	public static void applyBrightnessNow(Activity activity, int brightness) {
		if (messageHandler != null
				&& messageHandler.hasMessages(SET_LIGHT_MESSAGE)) {
			messageHandler.removeMessages(SET_LIGHT_MESSAGE);
		}
		applyBrightness(activity, brightness);
	}

	/**
	 * Works like the SET pair but on RESTORE messages, which sit in their own queue and never
	 * cancel pending SET messages.
	 */
	public static void setRestoreBrightness(Activity activity, int brightness,
			boolean isDelayed) {
		if (isDelayed) {
			if (messageHandler != null) {
				if (messageHandler.hasMessages(RESTORE_LIGHT_MESSAGE)) {
					messageHandler.removeMessages(RESTORE_LIGHT_MESSAGE);
				}
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(
						RESTORE_LIGHT_MESSAGE, brightness, brightness,
						activity), MESSAGE_DELAY_MS);
			}
		} else {
			if (messageHandler != null
					&& messageHandler.hasMessages(RESTORE_LIGHT_MESSAGE)) {
				messageHandler.removeMessages(RESTORE_LIGHT_MESSAGE);
			}
			applyActivityBrightness(activity, brightness);
		}
	}

	/**
	 * 查询wifi状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiOn(Context context) {
		// 获得WIFI是否打开
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean isWifiEnable = wifiManager.isWifiEnabled();
		return isWifiEnable;
	}

	/**
	 * 关闭WIFI（要求开启时不做处理）
	 * 
	 * @param context
	 * @param isOn
	 * @return true :成功设置 false:没设置
	 */
	public boolean setWifi(Context context, boolean isOn) {
		Logger.info("wifi" + isOn);
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (isOn) {
			return true;
		} else {
			if (wifiManager.isWifiEnabled()) {
				return wifiManager.setWifiEnabled(isOn);
			} else {
				return true;
			}
		}
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onGpsChanged(boolean value) {
	}

	public void onNetworkChanged(boolean value) {
	}

	public static final int STATE_DAY = 0;

	public static final int STATE_NIGHT = 1;

	public static final int STATE_UNKNOWN = -1;

	/**
	 * 判断是否允许使用GPS来定位
	 * 
	 * @param context
	 * @return
	 */
	public boolean isGpsProviderAllowed(Context context) {
		// Reads the system setting named location_providers_allowed and checks whether it contains
		// "gps" anywhere.
		String providers = Settings.Secure.getString(context.getContentResolver(),
				"location_providers_allowed");
		if (providers.contains("gps")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否允许network provider
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkProviderAllowed(Context context) {
		String providers = Settings.Secure.getString(context.getContentResolver(),
				"location_providers_allowed");
		if (providers.contains("network")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the hour of the day from 0 to 23 in the default time zone.
	 */
	private int currentHour() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		Logger.debug("getHour:" + hour);
		return hour;
	}

	/**
	 * The day window is checked first, and the night window only outside it. If the hour falls in
	 * neither, nothing is applied: with day 8 to 18 and night 20 to 6, hour 19 changes nothing.
	 * With the defaults every hour is covered.
	 */
	public void applyScheduledLight(Activity activity) {
		int hour = currentHour();
		boolean isDay = isInRange(this.dayStartHour, this.dayEndHour, hour);
		Logger.debug("myThreadisDay:" + isDay + "," + lastAppliedState + ","
				+ this.dayScreenLight);
		if (isDay) {
			lastAppliedState = STATE_DAY;
			applyBrightness(activity, this.dayScreenLight);
		} else {
			boolean isNight = isInRange(this.nightStartHour, this.nightEndHour,
					hour);
			Logger.debug("myThreadisNight:" + isNight + "," + lastAppliedState
					+ "," + this.nightScreenLight);
			if (isNight) {
				lastAppliedState = STATE_NIGHT;
				applyBrightness(activity, this.nightScreenLight);
			}
		}
	}

	public static final int MIN_BRIGHTNESS = 20;

	public static final int MODE_DAY = 0;

	public static final int MODE_NIGHT = 1;

	public static final int MODE_SYSTEM = 2;

	public static final int MODE_MANUAL = 3;

	/**
	 * 当前模式,0:早场景模式,1:晚场景模式,2:自然模式, 3:手动调节
	 */
	public static int defaultMode = MODE_NIGHT;

	public static int fallbackMode;

	/**
	 * updateMode writes currentMode, and applyMode compares it with appliedMode to decide whether
	 * to act.
	 */
	private int currentMode = MODE_SYSTEM;

	private int appliedMode = MODE_SYSTEM;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The key names must match the Parcel constructor exactly, or the values read back default to
	 * 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle b = new Bundle();
		b.putInt("dayStartHour", this.dayStartHour);
		b.putInt("dayEndHour", this.dayEndHour);
		b.putInt("nightStartHour", this.nightStartHour);
		b.putInt("nightEndHour", this.nightEndHour);
		b.putInt("dayScreenLight", this.dayScreenLight);
		b.putInt("nightScreenLight", this.nightScreenLight);
		dest.writeBundle(b);
	}

	/**
	 * Once set to manual, updateMode leaves the mode alone until updateManualMode works it out
	 * again from the clock.
	 */
	public void enterManualMode() {
		currentMode = MODE_MANUAL;
	}

	/**
	 * Acts only while in manual mode and then replaces the mode with day, night or system based on
	 * the current local hour, so it ends manual mode.
	 */
	public void updateManualMode() {
		if (currentMode != MODE_MANUAL) {
			return;
		}
		boolean isDay = isInRange(this.dayStartHour, this.dayEndHour,
				new Date(System.currentTimeMillis()).getHours());
		if (isDay) {
			currentMode = MODE_DAY;
		} else {
			boolean isNight = isInRange(this.nightStartHour, this.nightEndHour,
					new Date(System.currentTimeMillis()).getHours());
			if (isNight) {
				currentMode = MODE_NIGHT;
			} else {
				currentMode = MODE_SYSTEM;
			}
		}
	}

	/**
	 * With the defaults, hour 14 gives day mode and hour 22 gives night mode. An hour outside both
	 * windows gives system mode.
	 */
	public void updateMode() {
		if (currentMode == MODE_MANUAL) {
			return;
		}

		boolean isDay = isInRange(this.dayStartHour, this.dayEndHour,
				new Date(System.currentTimeMillis()).getHours());
		if (isDay) {
			currentMode = MODE_DAY;
		} else {
			boolean isNight = isInRange(this.nightStartHour, this.nightEndHour,
					new Date(System.currentTimeMillis()).getHours());
			if (isNight) {
				currentMode = MODE_NIGHT;
			} else {
				currentMode = MODE_SYSTEM;
			}
		}
	}

	/**
	 * Synchronized lazy creation. It records the system brightness (-1 if unreadable) and wifi
	 * state when modeSet is first null.
	 */
	public static synchronized ModeSet getModeSet() {
		if (modeSet == null) {
			modeSet = new ModeSet();
			modeSet.setScreenLight(getSystemBrightness(LocalViewCacheManager
					.getContext()));
			modeSet.setWifiEnabled(isWifiOn(LocalViewCacheManager.getContext()));
		}
		return modeSet;
	}

	private static ModeSet modeSet;

	/**
	 * updateMode has to run before applyMode so the brightness matches the current hour. After
	 * that the saved wifi preference is applied again.
	 */
	public void onResume(Activity activity) {
		updateMode();
		applyMode(activity);
		setWifiEnabled(activity, this.wifiEnabled);
	}

	/**
	 * Returns early when currentMode equals appliedMode. System mode uses the ModeSet brightness
	 * recorded at first use.
	 */
	public void applyMode(Activity activity) {
		if (appliedMode == currentMode) {
			return;
		}
		switch (currentMode) {
		case MODE_DAY:
			setCurrentScreenLight(activity, dayScreenLight);
			break;
		case MODE_NIGHT:
			setCurrentScreenLight(activity, nightScreenLight);
			break;
		case MODE_SYSTEM:
			setCurrentScreenLight(activity, getModeSet().getScreenLight());
			break;
		case MODE_MANUAL:
			setCurrentScreenLight(activity, manualScreenLight);
			break;
		}
	}

	/*
	 * 用于当进程结束或跳转是还原亮度所做的处理，防止进程结束或跳转时因亮度不一致而造成的亮度一闪跳问题
	 */
	public static void resetBrightness(Activity aty) {
		if (messageHandler != null) {
			if (messageHandler.hasMessages(SET_LIGHT_MESSAGE)) {
				messageHandler.removeMessages(SET_LIGHT_MESSAGE);
			}
			getInstance().applyMode(aty);
		}
	}

	/**
	 * Works the mode out again before returning it. If the mode is manual, it stays manual.
	 */
	public int getCurrentMode() {
		updateMode();
		return currentMode;
	}

	/**
	 * When end is greater than start the window is plain: with 8 and 18, hour 8 is inside and 18
	 * is outside. Otherwise it wraps midnight: with 18 and 8, hours 23 and 3 are inside and 8 is
	 * outside. If start equals end, the wrap test is always true, so the whole day counts.
	 */
	private boolean isInRange(int start, int end, int now) {
		if (end > start) {
			if (now < start || now >= end) {
				return false;
			} else {
				return true;
			}
		} else {
			if (now >= start || now < end) {
				return true;
			} else {
				return false;
			}
		}
	}

}
