/*
 * Wraps a single-thread executor in a process-wide singleton, so submitted tasks run one at a time
 * in submission order, and adds two static device lookups.
 */
package com.tormelin.component.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the component's work, plus device facts it reports.
 */
public class AsyncExecutor implements Executor {

    private static final AsyncExecutor instance = new AsyncExecutor();

    /**
     * Never shut down; its queue is unbounded, so a slow task delays every task queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AsyncExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Empty when the wifi service is unavailable.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Missing connection info or a null MAC gives an empty string; recent Android versions
            // return a fixed placeholder address instead of the hardware one.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
