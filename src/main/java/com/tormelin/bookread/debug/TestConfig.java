/*
 * Lazily creates one shared TestConfig that reads test flags from a JSON file in the default
 * storage folder and exposes them through getters.
 */
package com.tormelin.bookread.debug;

import com.tormelin.bookread.cache.FileUtil;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class TestConfig {

	private static TestConfig instance;

	private TestConfigValues values;

	static class TestConfigValues {
		public boolean forceRetry;
		public boolean forceNotConsume;
		public boolean writeLog;
		public long maxAdShowTime;
		public boolean debug;

	}

	public static TestConfig getInstance() {
		synchronized (TestConfig.class) {
			if (instance == null) {
				instance = new TestConfig();
			}
		}
		return instance;
	}

	/**
	 * Reading and parsing are guarded separately: when the file is missing or malformed, parsing
	 * fails and every flag keeps its Java default of false or 0.
	 */
	private TestConfig() {
		String json = "";
		try {
			String dir = StoragePaths.getDefaultStorageInfo().getPath();
			File file = new File(dir, "TEST_CONFIG.json");
			InputStream is = new FileInputStream(file);

			json = FileUtil.readString(is);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		values = new TestConfigValues();
		try {
			JSONObject object = new JSONObject(json);

			// The opt getters return false or 0 for keys that are absent, and the debug flag is
			// read from the key isDebug.
			values.forceRetry = object.optBoolean("forceRetry");
			values.forceNotConsume = object.optBoolean("forceNotConsume");
			values.writeLog = object.optBoolean("writeLog");
			values.maxAdShowTime = object.optLong("maxAdShowTime");
			values.debug = object.optBoolean("isDebug");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean isForceRetry() {
		return values.forceRetry;
	}

	public boolean isForceNotConsume() {
		return values.forceNotConsume;
	}

	public boolean isWriteLog() {
		return values.writeLog;
	}

	public long getMaxAdShowTime() {
		return values.maxAdShowTime;
	}

	public boolean isDebug() {
		return values.debug;
	}

}
