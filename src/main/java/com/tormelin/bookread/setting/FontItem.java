/*
 * Mutable font entry that TypefaceActivity fills from server data and merges.
 */
package com.tormelin.bookread.setting;

public class FontItem {

	public String fontKey;

	public String fontPath;

	public boolean selected;

	public int index;

	public int sortOrder;

	public String source;

}
