/*
 * Maps the numeric type codes in the theme XML to enum values. The codes do not follow ordinal
 * order: 3 means matrix, although matrix is declared second.
 */
package com.tormelin.bookread.setting.theme;

import com.tormelin.bookread.util.UiUtils;

public enum ThemeType {
	unknown(),
	matrix(),
	drawable(),
	custom(),;

	/**
	 * 字符串转ThemeType类型
	 * @param value
	 * @return ThemeType值，不识别返回unknown
	 */
	public static ThemeType toThemeType(String value) {
		ThemeType result = unknown;

		// Unparsable text defaults to 0, which falls through to unknown.
		int intValue = UiUtils.parseIntOrDefault(value, 0);
		switch (intValue) {
			case 1:
				result = custom;
				break;
			case 2:
				result = drawable;
				break;
			case 3:
				result = matrix;
				break;
			default:
		}

		return result;
    }
}
