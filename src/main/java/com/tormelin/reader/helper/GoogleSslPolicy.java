/*
 * Reads the use_google boolean resource to answer for a WebView SSL error: it returns true when
 * that resource is false and false otherwise. The view and error arguments are not read.
 */
package com.tormelin.reader.helper;

import android.net.http.SslError;
import android.webkit.WebView;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.common.ResourceUtils;

/**
 * WebView SSL 错误策略：未启用 Google 渠道时忽略 SSL 错误。
 */
public class GoogleSslPolicy {

    /**
     * 是否应忽略 SSL 错误。
     *
     * @param view  WebView
     * @param error SSL 错误详情
     * @return true 表示未启用 Google 渠道，应忽略错误继续加载
     */
    public static boolean isSslErrorIgnored(WebView view, SslError error) {
        if (!ResourceUtils.getBoolean2(R.bool.use_google)) {
            return true;
        }

        return false;
    }
}
