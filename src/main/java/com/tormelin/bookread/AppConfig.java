/*
 * Build-time constants: the debug flag, package name, release channel, region, and the version
 * code and name.
 */
package com.tormelin.bookread;

public final class AppConfig {
	public static final boolean DEBUG = false;
	public static final String packageName = "com.tormelin.bookread";

	public static final String channel = "release";
	public static final String region = "inland";
	public static final int versionCode = 1;
	public static final String versionName = "1.0";
}
