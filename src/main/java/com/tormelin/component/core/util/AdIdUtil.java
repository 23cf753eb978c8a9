/*
 * Calls the Play services advertising id client through reflection, so this code compiles and runs
 * without that library linked.
 */
package com.tormelin.component.core.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the Google advertising id when Play services are linked; null otherwise. Blocks, so call
 * it off the main thread.
 */
public class AdIdUtil {

    public static String getAdId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            return (String) getId.invoke(info);
        } catch (Throwable e) {
            // A missing class, a call on the main thread or any other failure all end as null.
            return null;
        }
    }
}
