/*
 * Pairs a string setting value with an enabled flag; the constructor sets only the value, so
 * enabled starts out false.
 */
package com.tormelin.bookread.setting;

public class SettingValue {

	private boolean enabled;

	private String value;

	public SettingValue(String value) {
		this.value = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
