/*
 * Callback that receives AppLinkData from AnalyticsCallback.handleAppLink.
 */
package com.tormelin.analytics;

/**
 * App绑定数据的回调
 */
public interface AppLinkHandler {
	void onAppLink(AppLinkData appLinkData);
}
