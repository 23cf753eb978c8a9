/*
 * Throttles repeated taps per view id, keeping the time of each accepted tap in a shared map
 * guarded by the class lock.
 */
package com.tormelin.commonlib.utils;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Drops repeated taps: a view id may act again only once the given interval has passed.
 */
public class ClickUtils {

    private static final SparseArray<Long> lastClicks = new SparseArray<>();

    public static synchronized boolean isClickAllowed(int id, int intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(id);
        // Rejected taps do not refresh the stored time, so with a 500 ms interval, taps at 1000,
        // 1300 and 1600 ms give true, false, true.
        if (last != null && now - last < intervalMillis) {
            return false;
        }
        lastClicks.put(id, now);
        return true;
    }

    public static boolean canClick(int id, int intervalMillis) {
        return isClickAllowed(id, intervalMillis);
    }
}
