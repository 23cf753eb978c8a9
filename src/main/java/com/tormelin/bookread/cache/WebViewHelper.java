/*
 * Destroys a WebView, deferring the destroy call when built-in zoom controls are enabled. In that
 * case the view is hidden at once and destroyed later by a posted runnable.
 */
package com.tormelin.bookread.cache;

import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class WebViewHelper {

	/**
	 * 因系统原因，如果 WebView 内添加缩放控件，不能立即将其 destroy
	 * 
	 */
	public static void destroyWebView(final WebView webView) {
		try {
			destroyWebViewDelayed(webView);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static void destroyWebViewDelayed(final WebView webView) {
		if (webView != null) {
			// 是否有缩放控件
			if (webView.getSettings().getBuiltInZoomControls()) {
				webView.setVisibility(View.GONE);
				// Waits as long as the zoom controls stay on screen before they are dismissed.
				long delay = ViewConfiguration.getZoomControlsTimeout();
				// 等待缩放控件消失
				webView.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							if (webView != null) {
								webView.destroy();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, delay);
			} else {
				webView.destroy();
			}
		}
	}
}
