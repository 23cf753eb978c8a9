/*
 * Holds one theme's fields as read from XML by ThemeManager. It turns the data text into a
 * 20-value float array and the icon text into a solid-color drawable, but only for matrix themes.
 */
package com.tormelin.bookread.setting.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.bookread.util.UiUtils;

public class ThemeItem {
	public static final int MATRIX_SIZE = 20;

	public ThemeType type;
	public String code;
	public String title;
	public String icon;
	public String preview;
	public String data;
	public String description;

	public float[] toMatrix() {
		if (type == ThemeType.matrix && !TextUtils.isEmpty(data)) {
			// For example, data of 20 comma-separated values such as "1,0,0,0,0,..." gives 20
			// floats; 19 or 21 values give null.
			String[] split = data.split(",");
			if (split.length == MATRIX_SIZE) {
				float[] result = new float[split.length];
				for (int i = 0; i < MATRIX_SIZE; i++) {
					result[i] = (float)UiUtils.parseDoubleOrZero(split[i]);
				}
				return result;
			}
		}

		return null;
	}

	public Drawable toDrawable() {
		Drawable drawable = null;

		switch (type) {
			case matrix:
				// Color.parseColor throws IllegalArgumentException if icon is not a recognized
				// color string such as "#RRGGBB".
				drawable = new ColorDrawable(Color.parseColor(icon));
				break;
			default:
		}

		return drawable;
	}
}
