/*
 * Reads SIM and device identifiers through TelephonyManager and registers phone-state listeners.
 * Most methods first ask PackageManager whether READ_PHONE_STATE is granted, and return "" (or
 * false, or do nothing) when it is not. They then make the call inside a catch of Throwable that
 * logs through Logger.error and returns "". A null from the system, such as a missing subscriber
 * ID, is passed through unchanged except where noted.
 */
package com.tormelin.bookread.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneInfo {
    public static String getSubscriberId2(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            return getTelephonyManager(context).getSubscriberId();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    public static String getImsi(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            return getTelephonyManager(context).getSubscriberId();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    public static String getDeviceId2(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            return getTelephonyManager(context).getDeviceId();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    /**
     * Does nothing without the permission. Otherwise the listener is registered with the given
     * event mask, and a failure inside listen is logged rather than thrown.
     */
    public static void listenPhoneState(Context context, PhoneStateListener listener, int events) {
        if (!hasPhoneStatePermission(context)) {
            return;
        }
        TelephonyManager manager = getTelephonyManager(context);
        try {
            manager.listen(listener, events);
        } catch (Throwable e1) {
            Logger.error(e1);
        }
    }

    public static boolean hasPhoneStatePermission(Context context) {
        // checkPermission is asked about this app's own package. Any exception leaves the result
        // false, so errors are treated as a missing permission.
        boolean isGranted = false;
        try {
            isGranted =
                context.getPackageManager().checkPermission(
                    android.Manifest.permission.READ_PHONE_STATE,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        return isGranted;
    }

    public static String getSimOperator2(Context context) {
        try {
            // No permission check precedes this call, and an exception still yields "".
            return getTelephonyManager(context).getSimOperator();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    public static String getLine1Number2(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            return getTelephonyManager(context).getLine1Number();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    public static String getSimSerialNumber2(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            return getTelephonyManager(context).getSimSerialNumber();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    public static String getImsiValue(Context context) {
        return getImsi(context);
    }

    public static String getPhoneNumber(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }
        try {
            return getTelephonyManager(context).getLine1Number();
        } catch (Throwable e1) {
            Logger.error(e1);
            return "";
        }
    }

    public static String getShortPhoneNumber(Context context) {
        // A null number becomes "" here. A number longer than 11 characters keeps only its last
        // 11, so a 14-character value loses its first 3.
        String phone = getPhoneNumber(context);
        if (phone == null) {
            phone = "";
        }
        int length = phone.length();
        if (length > 11) {
            phone = phone.substring(length - 11);
        }
        return phone;
    }

    public static boolean isUnicomSim(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return false;
        }
        TelephonyManager tm = getTelephonyManager(context);
        // Despite the local name, this reads the subscriber ID, as getOperatorName does. It
        // matches the same three prefixes that method maps to its second carrier name, and a null
        // ID gives false.
        String simOperator = tm.getSubscriberId();
        if (simOperator == null) {
            return false;
        } else if (simOperator.startsWith("46001") || simOperator.startsWith("46006") ||
            simOperator.startsWith("46009")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other members, this is an instance method. The subscriber ID's prefix picks one
     * of three carrier names, and any other prefix leaves "N/A". A null ID makes startsWith throw,
     * and the catch turns that into "N/A" as well. Without the permission it returns "" instead.
     */
    public String getOperatorName(Context context) {
        if (!hasPhoneStatePermission(context)) {
            return "";
        }

        String ProvidersName = "N/A";

        try {
            TelephonyManager tm = getTelephonyManager(context);
            String IMSI = tm.getSubscriberId();
            System.out.println(IMSI);

            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006") ||
                IMSI.startsWith("46009")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") ||
                IMSI.startsWith("46011")) {
                ProvidersName = "中国电信";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ProvidersName;
    }
}
