/*
 * Reads debug switches from C2_TEST_CONFIG.json in the StoragePaths base directory into a
 * TestConfigValues holder and exposes them through getters on one shared instance. The file is
 * loaded when the instance is built. A missing, unreadable or malformed file leaves every flag
 * false and maxAdShowTime at 0.
 */
package com.tormelin.commonlib.utils;

import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class TestConfig {

    private static TestConfig instance;

    private TestConfigValues flags;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build, and load the file
     * for, only one instance.
     */
    public static TestConfig getInstance() {
        synchronized (TestConfig.class) {
            if (instance == null) {
                instance = new TestConfig();
            }
        }
        return instance;
    }

    private TestConfig(){
        flags = new TestConfigValues();
        loadConfig();
    }

    /**
     * Can be called again to reread the file. A successful parse overwrites every flag, and absent
     * keys become false or 0. A failed read or parse keeps the earlier values.
     */
    public void loadConfig(){
        String json = "";
        try {
            File file = new File(StoragePaths.getInstance().getBaseDir(), "C2_TEST_CONFIG.json");
            InputStream stream = new FileInputStream(file);
            json = IoUtils.readStream(stream);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // When the file could not be read, json is still "", which makes this constructor
            // throw; the catch below then leaves the flags as they were.
            JSONObject jsonObject = new JSONObject(json);

            flags.forceRetry = jsonObject.optBoolean("forceRetry");
            flags.forceNotConsume = jsonObject.optBoolean("forceNotConsume");
            flags.writeLog = jsonObject.optBoolean("writeLog");
            flags.maxAdShowTime = jsonObject.optLong("maxAdShowTime");
            flags.isDebug = jsonObject.optBoolean("isDebug");
            flags.firstNew = jsonObject.optBoolean("firstNew");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isForceRetry(){
        return flags.forceRetry;
    }

    public boolean isFirstNew(){
        return flags.firstNew;
    }

    public boolean isForceNotConsume(){
        return flags.forceNotConsume;
    }

    public boolean isWriteLog(){
        return flags.writeLog;
    }
    public long getMaxAdShowTime(){
        return flags.maxAdShowTime;
    }
    public boolean isDebug(){
        return flags.isDebug;
    }

    static class TestConfigValues {
        public boolean forceRetry;
        public boolean forceNotConsume;
        public boolean writeLog;
        public long maxAdShowTime;
        public boolean isDebug;
        public boolean firstNew;
    }
}
