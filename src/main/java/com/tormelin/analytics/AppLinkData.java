/*
 * Plain mutable holder for an app link's URL, time, status, type, source and extras.
 */
package com.tormelin.analytics;

import android.os.Bundle;

public class AppLinkData {
	public String url;
	public long timestamp;
	public int status;
	public int type;
	public String source;
	public Bundle extras;
}
