/*
 * Resolves locally cached files and keeps a comma-separated list of file names for which the
 * purchase hint is suppressed, stored under "buy_no_hint" in the private "read" preferences.
 * addHint appends to the list, removeHint rebuilds it without a name, and isNotHinted checks
 * membership. All three reach the preferences through LocalViewCacheManager.getContext(), and
 * writes use apply, which saves asynchronously.
 */
package com.tormelin.common;

import android.text.TextUtils;

import com.tormelin.bookread.LocalViewCacheManager;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class BuyHintStore {

	/**
	 * 查找本地已有的可用文件,如果找不到返回null
	 * 
	 * @param original
	 *            请传入包括后缀的原文件名 如 1.zip,1.jpg
	 * @return 本地可阅读的文件全路径
	 */
	public static String findCachedFile(String original) {
		// 先检测是不是zip
		if (original.endsWith(".zip")) {
			// 如果是zip,直接检测对应的txt
			String assumeTxt = original.replace(".zip", ".txt");
			// A zip name is resolved to its extracted text file instead, so "1.zip" becomes
			// "1.txt"; replace swaps every ".zip" occurrence in the name.
			File file = new File(StoragePaths.toFullPath(assumeTxt));
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		} else {
			// 如果不是zip,检测本身存不存在
			File file = new File(StoragePaths.toFullPath(original));
			if (file.exists()) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 检测某些文件是不是需要提醒购买的
	 * 
	 * @param fileName
	 *            文件名 1.zip
	 * @return 是否需要提示
	 */
	public static boolean isNotHinted(String fileName) {

		String noHintues = readHints();
		List<String> list = Arrays.asList(noHintues.split(","));
		// Match is exact and case-sensitive; the empty first entry left by addHint's leading comma
		// never equals a real name.
		return !(list.contains(fileName));

	}

	/**
	 * 将不需要提醒购买的文件记录下来
	 */
	public static void addHint(String buyFileName) {
		StringBuffer sb = new StringBuffer(readHints());
		// No duplicate check: starting from empty, adding "1.zip" then "2.zip" stores
		// ",1.zip,2.zip".
		sb.append(",").append(buyFileName);
		LocalViewCacheManager.getContext().getSharedPreferences("read", 0)
				.edit().putString("buy_no_hint", sb.toString()).apply();
	}

	/**
	 * 清除某个文件的不提醒购买记录
	 */
	public static void removeHint(String buyFileName) {
		StringBuffer sb = new StringBuffer();
		List<String> list = Arrays.asList(readHints().split(","));
		for (int i = 0; i < list.size(); i++) {
			String elm = list.get(i);
			// Empty entries and case-insensitive matches are dropped, so ",1.zip,2.zip" minus
			// "1.zip" becomes "2.zip".
			if (TextUtils.isEmpty(elm) || elm.equalsIgnoreCase(buyFileName)) {
				continue;
			} else {
				sb.append(elm);
			}
			if (i != (list.size() - 1)) {
				sb.append(",");
			}
		}
		LocalViewCacheManager.getContext().getSharedPreferences("read", 0)
				.edit().putString("buy_no_hint", sb.toString()).apply();
	}

	private static String readHints() {
		return LocalViewCacheManager.getContext()
				.getSharedPreferences("read", 0).getString("buy_no_hint", "");
	}

}
