/*
 * Base for reading screens: it applies the reading brightness on resume, resets it on pause, and
 * hands out ViewModels scoped to this activity.
 */
package com.tormelin.bookread;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.tormelin.bookread.common.BrightnessRegulator;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.setting.power.SavePower;
import com.tormelin.common.BaseReadActivity;

public class ReaderActivity extends BaseReadActivity {
	
	private boolean screenLocked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updatePowerSettings();
	}

	/**
	 * 屏幕亮度调节
	 */
	protected void updatePowerSettings() {
		// With system brightness, the window brightness is forced to -1. Otherwise auto brightness
		// is synced and the current system brightness recorded, then either the save-power default
		// mode resets brightness or the stored reading brightness is applied.
		if (ReadSettings.getInstance().isUseSystemBrightness()) {
			BrightnessRegulator.applyWindowBrightnessForced(this, -1);
		} else {
			BrightnessRegulator.syncAutoBrightness();
			SavePower.getModeSet().setScreenLight(SavePower.getSystemBrightness(this));

			if (ReadSettings.getInstance().getSaveMode() == SavePower.defaultMode) {
				SavePower.getInstance().updateMode();
				SavePower.resetBrightness(this);
			} else
				SavePower.applyBrightnessNow(this, ReadSettings.getInstance().getBrightness());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Resets only when the custom brightness path was in use, mirroring the check in
		// updatePowerSettings.
		if (!ReadSettings.getInstance().isUseSystemBrightness()) {
			BrightnessRegulator.reset();
		}		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * ViewModels come from this activity's store, so they survive configuration changes and are
	 * shared by callers asking for the same class.
	 */
	public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
		return ViewModelProviders.of(this).get(modelClass);
	}

	/**
	 * The key lets several instances of one class coexist.
	 */
	public <T extends ViewModel> T getViewModel(String key, Class<T> modelClass) {
		return ViewModelProviders.of(this).get(key, modelClass);
	}

	/**
	 * The factory is used only when the ViewModel has to be created.
	 */
	public <T extends ViewModel> T getViewModel(Class<T> modelClass, ViewModelProvider.Factory factory) {
		return ViewModelProviders.of(this, factory).get(modelClass);
	}
}
