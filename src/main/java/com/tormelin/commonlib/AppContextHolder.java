/*
 * A single static, mutable field; it holds null until the pay module's init sets it.
 */
package com.tormelin.commonlib;

import android.content.Context;

/**
 * The application context for modules that are set up after the Application (the pay settings);
 * set by the pay module's init.
 */
public class AppContextHolder {

    public static Context appContext;
}
