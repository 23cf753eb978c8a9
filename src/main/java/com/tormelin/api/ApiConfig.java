/*
 * Fixed build constants; DEBUG is a compile-time false, so branches testing it never run.
 */
package com.tormelin.api;

public final class ApiConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.tormelin.api";
    public static final String BUILD_TYPE = "release";
}
