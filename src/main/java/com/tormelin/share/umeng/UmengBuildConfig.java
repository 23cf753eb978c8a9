package com.tormelin.share.umeng;

/**
 * Build constants for the share library module.
 */
public final class UmengBuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.tormelin.share.umeng";
    /**
     * Whether the library is built with debug mode or not.
     */
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 119;
    public static final String VERSION_NAME = "1.2.4";
}
