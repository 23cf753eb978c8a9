/*
 * Holds the application context with its "setting" preferences, a few reader defaults, and an
 * in-memory map from cache file name to soft-referenced LocalViewCache objects. preloadCache fills
 * the map on a NetExecutors thread from the newest files in LocalViewCacheStore.cacheDir, and
 * putCache adds entries with random eviction. clearCache drops the map, so getViewCache later
 * recreates it empty. Soft references let the garbage collector reclaim cached views under memory
 * pressure, so any hit must still check get() for null.
 */
package com.tormelin.bookread;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheStore;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.net.executor.NetExecutors;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class LocalViewCacheManager {
	public static Context appContext;
	public static final String NEED_TO_JUMP_NEXT_KEY = "need_to_jump_next";
	private static SharedPreferences settingsPrefs;

	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;
	public static int pageTurnMode;
	public static final float NO_POSITION = -99999;

	public static int fontSize = 25;
	public static final String searchUrlBase = "http://baidu.mobi/s?from=1429b&word=";

	/**
	 * A null context falls back to the commonlib AppConfig.appContext, and the preferences are
	 * reloaded on every call.
	 */
	public static void setContext(Context context) {
		if (context == null) {
			appContext = AppConfig.appContext;
		} else {
			appContext = context;
		}
		settingsPrefs = appContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
	}

	public static Context getContext() {
		if (appContext == null) {
			setContext(AppConfig.appContext);
		}
		return appContext;
	}

	private static HashMap<String, SoftReference<LocalViewCache>> viewCache;

	/**
	 * Loads up to {@code count} of the most recently modified cache files in the background.
	 */
	public static void preloadCache( final int count) {
		if (viewCache == null) {
			viewCache = new HashMap<String, SoftReference<LocalViewCache>>();
		}
		// Preloading is skipped once the map holds five or more entries.
		if (viewCache.size() > 4)
			return;

		Runnable runable = new Runnable() {

			public void run() {

				try {
					String dir = LocalViewCacheStore.cacheDir;
					if (!TextUtils.isEmpty(dir)) {

						File cacheDir = new File(dir);

						File[] files = cacheDir.listFiles();
						if (files != null && files.length > 0) {
							// Sorts newest first: an older f1 compares as greater, so files with
							// later lastModified times come before it.
							Arrays.sort(files, new Comparator() {

								public int compare(Object o1, Object o2) {
									return compareFiles((File) o1, (File) o2);
								}

								public int compareFiles(File f1, File f2) {
									if (f1.lastModified() < f2.lastModified())
										return 1;
									else if (f1.lastModified() == f2
											.lastModified())
										return 0;
									return -1;
								}
							});

							for (int i = 0; i < count; i++) {
								if (i >= files.length)
									break;
								File f = files[i];
								SoftReference<LocalViewCache> sr = viewCache
										.get(f.getName());
								LocalViewCache cache = null;
								// Loads from disk only when there is no reference or the soft
								// reference has been cleared; a file that fails to load is not
								// cached.
								if (sr == null
										|| (cache = sr.get()) == null) {
									cache = LocalViewCacheStore.load(f
											.getName());

									if (cache != null) {
										sr = new SoftReference<LocalViewCache>(
												cache);
										viewCache.put(f.getName(), sr);
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		};
		NetExecutors.getExecutor().execute(runable);

	}

	public static HashMap<String, SoftReference<LocalViewCache>> getViewCache() {
		if (viewCache == null) {
			viewCache = new HashMap<String, SoftReference<LocalViewCache>>();
		}
		return viewCache;
	}

	public static void clearCache() {
		if (viewCache != null) {
			viewCache.clear();
			viewCache = null;
		}

	}

	/**
	 * Stores a view cache; when more than five entries are held, a random one is evicted.
	 */
	public static void putCache(String key, LocalViewCache value) {
		// Removing the key first means that replacing an existing entry never triggers eviction.
		// Example: with six other keys held, the key at index floor(random * 6), which is in 0..5,
		// is removed before the new entry is added.
		getViewCache().remove(key);
		if (viewCache.size() > 5) {
			ArrayList<String> key_copy = new ArrayList<String>(
					viewCache.keySet());

			int index = (int) Math.floor(Math.random() * key_copy.size());
			viewCache.remove(key_copy.get(index));
		}
		SoftReference<LocalViewCache> sr = new SoftReference<LocalViewCache>(
				value);
		viewCache.put(key, sr);
	}
}
