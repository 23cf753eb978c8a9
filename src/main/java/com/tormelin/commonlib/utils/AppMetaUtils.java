/*
 * Reads three kinds of app-level values: a type and mask check handed to ThrottleGuard.tryRecord,
 * a channel string from the manifest metadata, and the device's current UTC offset. The class
 * holds no mutable fields; the string overload of matchesMask is the only method that calls
 * another.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.TimeZone;

public class AppMetaUtils {

    public final static boolean matchesMask(int type, int mask) {
        return ThrottleGuard.tryRecord(type, mask);
    }

    public final static boolean matchesMask(String s, int mask) {
        // Only the low 16 bits of the string's hash are kept, so the int passed on lies in 0 to
        // 65535; a null string throws NullPointerException.
        return matchesMask(s.hashCode() & 0x0000FFFF, mask);
    }

    private static final String META_PREFIX = "prefix_";

    /**
     * Returns the metadata value under the key meta with a leading "prefix_" removed, e.g.
     * "prefix_abc" becomes "abc" and "abc" stays as is. A missing package, a missing key or a
     * non-string value all end as an empty string, never null.
     */
    public static String getMetaChannel(Context context, String meta) {
        String channelID = "";

        String packageName = context.getPackageName();
        PackageManager localPackageManager = context.getPackageManager();
        try {
            ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest has none; that case yields an empty channel.
            channelID = localApplicationInfo.metaData != null ? localApplicationInfo.metaData.getString(meta) : "";
            if (null != channelID && channelID.startsWith(META_PREFIX)) {
                channelID = channelID.substring(META_PREFIX.length());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(channelID)) {
            channelID = "";
        }

        return channelID;
    }

    /**
     * getOffset returns milliseconds, so dividing by 1000 gives seconds, e.g. a zone at UTC+8
     * gives 28800 and UTC-5 gives -18000.
     */
    public static long getTimezoneOffsetSeconds() {
        TimeZone timeZone = TimeZone.getDefault();
        // Includes DST savings only when DST is in effect now.
        long offset = timeZone.getOffset(System.currentTimeMillis()) / 1000L;
        return offset;
    }
}
