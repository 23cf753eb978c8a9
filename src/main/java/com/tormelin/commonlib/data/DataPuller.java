/*
 * Lazily builds one Call from AppConfig.appContext under the class lock and hands it out through
 * getInstance and getLoader, which return the same object.
 */
package com.tormelin.commonlib.data;

import com.tormelin.apilib.data.DataLoader;
import com.tormelin.call.Call;
import com.tormelin.commonlib.AppConfig;

/**
 * The app's one data loader: a Call (DataPullover on the main looper) made on first use. Results of
 * pullData come back on the main thread; responses are cached under the path the caller passes,
 * keyed by getDataPath(url).
 */
public class DataPuller {

    private static DataLoader loader;

    public static synchronized DataLoader getInstance() {
        if (loader == null) {
            // appContext is read only on this first call; changing it later does not affect the
            // loader already built.
            loader = new Call(AppConfig.appContext);
        }
        return loader;
    }

    public static DataLoader getLoader() {
        return getInstance();
    }
}
