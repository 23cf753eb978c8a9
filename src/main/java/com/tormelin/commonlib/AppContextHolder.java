package com.tormelin.commonlib;

import android.content.Context;

/**
 * The application context for modules that are set up after the Application (the pay settings).
 */
public class AppContextHolder {

    public static Context appContext = AppConfig.appContext;
}
