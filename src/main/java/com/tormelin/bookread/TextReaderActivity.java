/*
 * Adds a reading-time screen timeout. Each resume saves the current screen-off timeout and applies
 * the keep-screen-on setting, and each pause restores the saved value. The AtomicBoolean pairs
 * each save with one restore.
 */
package com.tormelin.bookread;

import android.os.Bundle;

import com.tormelin.bookread.setting.power.KeepScreenOnController;
import com.tormelin.bookread.setting.power.ScreenSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class TextReaderActivity extends ReaderActivity {
	
	private AtomicBoolean powerAcquired;
	private int savedPowerState;
	private KeepScreenOnController powerHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        powerAcquired = new AtomicBoolean(false);
	    powerHelper = new KeepScreenOnController(this);
	}

	private void acquirePower() {
	    try {
            // compareAndSet saves only on the first call after a release, so a repeated call
            // cannot overwrite the original timeout with the applied one.
            if (powerAcquired != null && powerAcquired.compareAndSet(false, true)) {
                savedPowerState = ScreenSettings.getScreenOffTimeout(this);
            }
        } catch (Exception e) {
	        // If reading the timeout fails, the flag is cleared, so releasePower restores nothing
	        // and applyPower changes nothing.
	        if (powerAcquired != null)
	            powerAcquired.compareAndSet(true, false);

            e.printStackTrace();
	    }

	}

	private void releasePower() {
	    if (powerAcquired != null && powerAcquired.compareAndSet(true, false))
	        ScreenSettings.setScreenOffTimeout(this, savedPowerState);
	}
	
	private void applyPower() {
	    if (powerAcquired != null && powerAcquired.get())
		    ScreenSettings.applyScreenTimeout(this, ScreenSettings.getKeepScreenOn(), savedPowerState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Acquire must run before apply so the original timeout is saved before being overridden.
		acquirePower();
		applyPower();
		if (powerHelper != null)
			powerHelper.onSettingChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		releasePower();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Forwards to the controller; does nothing if called before onCreate created it.
	 */
	public void setKeepAwake(boolean lit) {
	    if (powerHelper != null) {
	        powerHelper.setForceOn(lit);
	    }
	}
	
}
