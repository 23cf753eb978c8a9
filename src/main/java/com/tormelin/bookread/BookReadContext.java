/*
 * Gives reader code the application context that AppConfig holds; it returns null for as long as
 * AppConfig.appContext is unset.
 */
package com.tormelin.bookread;

import android.content.Context;

import com.tormelin.commonlib.AppConfig;

/**
 * The reader module's view of the application context.
 */
public class BookReadContext {

    public static Context getContext() {
        return AppConfig.appContext;
    }
}
