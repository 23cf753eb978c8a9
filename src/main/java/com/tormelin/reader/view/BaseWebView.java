/*
 * Every constructor turns off built-in zoom controls. On API levels 21 and 22 only, the WebView is
 * built on a context derived from an empty Configuration instead of the caller's context.
 */
package com.tormelin.reader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(wrapContext(context));
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(wrapContext(context), attrs, defStyle);
        initSettings();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(wrapContext(context), attrs, defStyle, privateBrowsing);
        initSettings();
    }

    /**
     * createConfigurationContext returns a new Context whose resources follow the given
     * Configuration; other API levels get the caller's context unchanged.
     */
    private static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    /**
     * Each constructor calls this after the superclass constructor, so subclasses such as
     * ProgressWebView get the same setting.
     */
    private void initSettings() {
        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(false);
    }

}
