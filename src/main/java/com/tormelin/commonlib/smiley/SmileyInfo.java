/*
 * Holds one smiley's text, resource name, file path and timestamp in public fields, plus static
 * bracket strings and page and icon size constants.
 */
package com.tormelin.commonlib.smiley;

/**
 * 单个表情对象的基本信息
 * */
public class SmileyInfo {
    public static final String LEFT_BRACKET = "[";
    public static final String RIGHT_BRACKET = "]";
	public String text;
	public String resourceName;
	public long timestamp;
	public static final int PAGE_SIZE = 20;
	public static final int ICON_DP = 16;
	public String filePath;

	public static String getLeftBracket() {
		return LEFT_BRACKET;
	}

	public static String getRightBracket() {
		return RIGHT_BRACKET;
	}
}
