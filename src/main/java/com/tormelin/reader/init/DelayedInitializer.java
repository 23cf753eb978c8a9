/*
 * Calls AppConfig.initUmeng and nothing else; the delay depends on when the caller runs start.
 */
package com.tormelin.reader.init;

import android.app.Application;

import com.tormelin.commonlib.AppConfig;

/**
 * Work that waits until a second after start: Umeng's full init follows the preInit that
 * AppConfig.init made.
 */
public class DelayedInitializer {

    public static void start(Application application) {
        AppConfig.initUmeng();
    }
}
