/*
 * Sends action reports to the app's own server. Each shorter report overload passes null for the
 * next argument until the six-argument form is reached. That form always adds the action and S0,
 * and adds S1, F0 and S2 only when they are non-empty. It then builds the URL with a 3500 ms
 * timeout and hands it to DataPuller together with the optional callback.
 */
package com.tormelin.analytics;

import android.text.TextUtils;

import com.tormelin.apilib.data.DataCallback;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.UrlBuilder;

/**
 * 绝对服务器数据统计
 */
public class ReportUtils {

    public static final String ACTION_KEY = "action";
    public static final String PARAM_S0 = "S0";
    public static final String PARAM_S1 = "S1";
    public static final String PARAM_S2 = "S2";
    public static final String PARAM_F0 = "F0";

    public static final int TIMEOUT_MS = 3500;


    public static void report(String action, String s0) {
        report(action, s0, null);
    }

    public static void report(String action, String s0, String s1) {
        report(action, s0, s1, null);
    }

    public static void report(String action, String s0, String s1, String s2) {
        report(action, s0, s1, s2, null);
    }

    public static void report(String action, String s0, String s1, String s2, DataCallback listener) {
        report(action, s0, s1, s2, null, listener);
    }
    public static void report(String action, String s0, String s1, String s2, String s3, DataCallback listener) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam(ACTION_KEY, action);
        builder.putParam(PARAM_S0, s0);
        // The argument positions do not match the key names: s2 goes to F0 and s3 goes to S2. Null
        // or empty values are left out entirely, while s0 is always sent.
        if (!TextUtils.isEmpty(s1)) {
            builder.putParam(PARAM_S1, s1);
        }
        if (!TextUtils.isEmpty(s2)) {
            builder.putParam(PARAM_F0, s2);
        }
        if (!TextUtils.isEmpty(s3)) {
            builder.putParam(PARAM_S2, s3);
        }
        // TIMEOUT_MS is passed to the URL builder, and the puller gets no separate timeout.
        String url = builder.buildUrlWithAction(TIMEOUT_MS);

        DataPuller.getInstance().pullData(url, listener, null);
    }

    /**
     * Values for the action key. Their spelling and case vary from entry to entry, so use the
     * constant rather than retyping the string.
     */
    public static class ActionNames {
        public static final String SHELF_SIGN = "ShelfSign";
        public static final String SHELF_AD = "ShelfAd";

        public static final String BEGIN_WATCH_VIDEO = "BeginWatchVideo";
        public static final String CLICK_DAY_TASK = "ClickDayTask";

        public static final String JI_FEN_EX_CHANGE_CONFIRM = "JiFenExChangeConfirm";
        public static final String JI_FEN_EX_CHANGE_RECOMMEND = "JiFenExChangeRecommend";
        public static final String JI_FEN_EX_CHANGE_MORE = "JiFenExChangeMore";

        public static final String PUSH = "push";
        public static final String STOP_WATCH_VIDEO = "stopwatchvideo";
        public static final String SHOW_AD = "ShowAd";

        public static final String BUY = "buy";

        //点击作品数据统计绝对
        public static final String CLICK_BOOK = "clickbook";
        public static final String CLICK = "click";

    }
}
