/*
 * Reads the animation switch from the ReadSettings singleton's preferences on every call; it is
 * false when never set.
 */
package com.tormelin.bookread.common.config;

import com.tormelin.bookread.setting.ReadSettings;

/**
 * Read-only view of reader settings for code outside the reader.
 */
public class ReadConfig {

    public static boolean isAnimationDisabled() {
        return ReadSettings.getInstance().isAnimationDisabled();
    }
}
