/*
 * Supplies a fixed default mode value of 1.
 */
package com.tormelin.bookread.cache;

public class Defaults {

    public static int getDefault() {
        int defaultMode = 1;
        return defaultMode;
    }

}
