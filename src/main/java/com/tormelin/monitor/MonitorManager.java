/*
 * Keeps start times from the monotonic elapsedRealtime clock in static fields, and logs the time
 * elapsed since a start when the matching end call comes.
 */
package com.tormelin.monitor;

import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

/**
 * 运行监控: times the app start, page loads (startMonitor / stopMonitor) and the way from a book
 * detail page into the reader, and logs each span.
 */
public class MonitorManager {

    private static final String TAG = "MonitorManager";

    private static Application application;
    private static long appStart;
    private static long monitorStart;
    private static long detailCreate;
    private static long readStart;

    public static void init(Application app) {
        application = app;
    }

    public static void start() {
        appStart = SystemClock.elapsedRealtime();
    }

    public static void stop(Application app) {
        if (app == application) {
            application = null;
        }
        // Zeroing the start turns later reportResume calls into no-ops.
        appStart = 0;
    }

    public static void startMonitor() {
        monitorStart = SystemClock.elapsedRealtime();
    }

    public static void stopMonitor() {
        log("page loaded", monitorStart);
        // Cleared after logging, so startMonitor at 5000 ms and stopMonitor at 5320 ms log 320 ms
        // once, and a second stopMonitor logs nothing.
        monitorStart = 0;
    }

    public static void reportResume() {
        // appStart is not cleared, so every resume logs the time since start.
        log("resumed after start", appStart);
    }

    public static void onDetailCreate() {
        detailCreate = SystemClock.elapsedRealtime();
    }

    public static void onDetailLoaded() {
        log("detail loaded", detailCreate);
    }

    public static void markReadStart() {
        readStart = SystemClock.elapsedRealtime();
    }

    public static void onReadStart() {
        // Marks the reader start before logging, so report and check measure from this moment.
        markReadStart();
        log("detail to reader", detailCreate);
    }

    public static void report() {
        log("chapter ready", readStart);
    }

    public static void check() {
        log("page shown", readStart);
        readStart = 0;
    }

    private static void log(String what, long since) {
        // A start of 0 means not recorded or already cleared, so nothing is logged.
        if (since > 0) {
            Log.d(TAG, what + ": " + (SystemClock.elapsedRealtime() - since) + " ms");
        }
    }
}
