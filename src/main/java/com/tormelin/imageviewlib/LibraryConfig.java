/*
 * Fixed constants for the library: its package name, a debug flag that is off, and the release
 * build type.
 */
package com.tormelin.imageviewlib;

public final class LibraryConfig {
    public static final String PACKAGE_NAME = "com.tormelin.imageviewlib";
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";
}
