/*
 * Lets a LayoutInflater build views itself: short tag names are resolved against a few android
 * packages, dotted names are used as given, and each created view is passed to
 * ViewPostProcessor.process. A null result leaves creation to the inflater's own path.
 */
package com.tormelin.bookread.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * android.view下的类不写全名
 * 
 *
 */
public class ViewFactoryAdapter implements LayoutInflater.Factory {
	public static final String TAG = "LayoutInflaterFactoryAdapter";

	public ViewFactoryAdapter() {
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return createView2(name, context, attrs);
	}
	
	/**
	 * For example "WebView" has no dot, fails as android.widget.WebView, then succeeds as
	 * android.webkit.WebView.
	 */
	private final View createView2(String name, Context context, AttributeSet attrs) {
		View view = null;
		if (-1 == name.indexOf('.')) {
			if ("View".equalsIgnoreCase(name)) {
				view = createViewFromPackage(name, context, attrs, "android.view.");
			}
			if (null == view) {
				view = createViewFromPackage(name, context, attrs, "android.widget.");
			}
			if (null == view) {
				view = createViewFromPackage(name, context, attrs, "android.webkit.");
			}
		} else {
			view = createViewFromPackage(name, context, attrs, null);
		}
		
		return view;
	}
	
	private View createViewFromPackage(String name, Context context, AttributeSet attrs, String prefix) {
		View view = null;
		try {
			view = LayoutInflater.from(context).createView(name, prefix, attrs);
			LayoutInflater.from(context).createView(name, prefix, attrs);
			ViewPostProcessor.process(view);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return view;
	}

}
