/*
 * ClassicsHeader with the last-refresh time line switched off, so no last-update time is shown.
 */
package com.tormelin.reader.view.header;

import android.content.Context;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * The pull-to-refresh header every SmartRefreshLayout of the app gets by default.
 */
public class CustomRefreshHeader extends ClassicsHeader implements RefreshHeader {
    public CustomRefreshHeader(Context context) {
        super(context);
        setEnableLastTime(false);
    }
}
