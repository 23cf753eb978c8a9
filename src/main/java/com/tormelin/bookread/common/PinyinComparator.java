/*
 * Orders File, ZipEntry or other objects by name, using a table of 20902 short weights that the
 * constructor reads once from the raw pinyin resource. compare picks each object's name and passes
 * both strings to comparePinyin, which walks them char by char.
 */
package com.tormelin.bookread.common;

import android.util.Log;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.bookread.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

/**
 * 文件按拼音排序比较器
 * 
 *
 */
public class PinyinComparator implements ReleasableComparator<Object> {
	private static final String TAG = PinyinComparator.class.getSimpleName();

	/**
	 * Holds one entry per char code from 0x4E00 to 0x9FA5 inclusive (0x9FA5 - 0x4E00 + 1 = 20902),
	 * indexed as ch - 0x4E00 in comparePinyin.
	 */
	private static final int TABLE_SIZE = 20902;
	private short[] weights = new short[TABLE_SIZE];

	public PinyinComparator() {
		DataInputStream input = null;
		try {
			input = new DataInputStream(new BufferedInputStream(LocalViewCacheManager.getContext().getResources().openRawResource(R.raw.pinyin)));
			for (int i = 0; i < TABLE_SIZE; i++) {
				weights[i] = input.readShort();
			}
		} catch (Exception e) {
			// On any read failure the table is dropped, so compare then reports every pair as
			// equal.
			weights = null;
			Log.e(TAG, "[ComparatorFileByPinyin]", e);
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int compare(Object object1, Object object2) {
		if (null == weights)
			return 0;

		String path1, path2;
		// Names are used only when both objects share a type; a File against a ZipEntry falls
		// through to String.valueOf, which also turns null into "null".
		if (object1 instanceof ZipEntry && object2 instanceof ZipEntry) {
			path1 = ((ZipEntry) object1).getName();
			path2 = ((ZipEntry) object2).getName();
		} else if (object1 instanceof File && object2 instanceof File) {
			path1 = ((File) object1).getName();
			path2 = ((File) object2).getName();
		} else {
			path1 = String.valueOf(object1);
			path2 = String.valueOf(object2);
		}
		return comparePinyin(path1, path2);
	}

	@Override
	public void release() {

	}

	private int comparePinyin(String path1, String path2) {
		final int LEN_1 = path1.length();
		final int LEN_2 = path2.length();
		for (int i = 0; i < LEN_1 && i < LEN_2; i++) {
			char ch1 = path1.charAt(i);
			char ch2 = path2.charAt(i);
			if (ch1 == ch2) {
				continue;
			}
			// Two different characters in the table range are ordered by weight; equal weights
			// fall back to the character code.
			if ((ch1 >= 0x4E00 && ch1 <= 0x9FA5) && (ch2 >= 0x4E00 && ch2 <= 0x9FA5)) {
				int weight1 = weights[ch1 - 0x4E00];
				int weight2 = weights[ch2 - 0x4E00];
				if (weight1 > weight2) {
					return 1;
				}
				return weight1 < weight2 ? -1 : ch1 - ch2;
			} else if ((ch1 < 0x4E00 || ch1 > 0x9FA5) && (ch2 >= 0x4E00 && ch2 <= 0x9FA5)) {
				return -1;
			} else if ((ch1 >= 0x4E00 && ch1 <= 0x9FA5) && (ch2 < 0x4E00 || ch2 > 0x9FA5)) {
				return 1;
			} else {
				// Folds uppercase letters to lowercase before comparing, so "B" vs "a" compares as
				// 'b' - 'a' = 1, while "A" vs "a" keeps 'A' - 'a' = -32.
				char low1 = (ch1 >= 'A' && ch1 <= 'Z') ? (char) (ch1 + 'a' - 'A') : ch1;
				char low2 = (ch2 >= 'A' && ch2 <= 'Z') ? (char) (ch2 + 'a' - 'A') : ch2;

				return low1 != low2 ? low1 - low2 : ch1 - ch2;
			}
		}

		// When the common prefix is equal, the shorter string sorts first, e.g. "ab" against "abc"
		// gives 2 - 3 = -1.
		return (LEN_1 - LEN_2);
	}

}
