/*
 * A clickable span that draws its text in the link color and, when clicked, highlights its own
 * range for half a second and then routes its url. The range comes from setRange and defaults to 0
 * to 0. onClick stores the clicked TextView's SpannableString and the highlight span in fields
 * that the main-thread handler later uses to remove the highlight. Web urls go to the listener
 * when one is set; other urls open a named activity or go to the hosting BaseActivity.
 */
package com.tormelin.commonlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.resources.ActivityUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 给可点击的文字设置颜色
 */
public class UrlClickSpan extends ClickableSpan {
    /**
     * 是否在可点击文字下加下划线
     */
    private boolean underline = true;
    private String url;

    private SpannableString spannable;
    private int startOffset;
    private int endOffset;
    private TextView textView;
    private BackgroundColorSpan highlightSpan;

    /**
     * Runs on the main looper. Message 1 swaps in a red background over the range; message 2
     * removes the current highlight and clears the field.
     */
    private Handler highlightHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (spannable != null) {
                if (msg.what == 1) {
                    if (highlightSpan != null) {
                        spannable.removeSpan(highlightSpan);
                    }
                    highlightSpan = new BackgroundColorSpan(Color.RED);
                    spannable.setSpan(highlightSpan, startOffset, endOffset, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (msg.what == 2) {
                    if (highlightSpan != null) {
                        spannable.removeSpan(highlightSpan);
                        highlightSpan = null;
                    }
               }
            }
        }
    };

    private UrlClickListener clickListener;

    private Context context;

    public interface UrlClickListener {
        void onUrlClick(String url, View view);
    }

    public UrlClickSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public UrlClickSpan(Context context, String url, boolean underline) {
        this.context = context;
        this.url = url;
        this.underline = underline;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view != null && view instanceof TextView) {
            textView = (TextView) view;
            CharSequence text = textView.getText();
            // Only text that is a SpannableString can take the highlight; any earlier highlight is
            // removed first, so at most one is attached.
            if (text != null && text instanceof SpannableString) {
                spannable = (SpannableString) text;
                if (highlightSpan != null) {
                    spannable.removeSpan(highlightSpan);
                }
                highlightSpan = new BackgroundColorSpan(AppConfig.appContext.getResources().getColor(R.color.bg_url_click));
                // SPAN_INCLUSIVE_INCLUSIVE lets text typed at either end of the range join the
                // highlight.
                spannable.setSpan(highlightSpan, startOffset, endOffset, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (highlightHandler != null) {
                // Message 2 removes the highlight 500 ms later.
                highlightHandler.sendEmptyMessageDelayed(2,500);
            }
        }
        if (clickListener != null && (url.startsWith("www.") || url.startsWith("http:") || url.startsWith("https:"))) {
            clickListener.onUrlClick(url, view);
        } else {
            // Under one fixed package name, the url is passed as the code_visit_url extra to a
            // named activity of that package. In any other package, it goes to handleNdAction of
            // the activity that ActivityUtil returns for the span's context, when that activity is
            // a BaseActivity.
            if (AppConfig.appContext.getPackageName().equals("com.tormelin.style")) {
                if (view != null) {
                    Intent intent = new Intent();
                    intent.setClassName(AppConfig.appContext.getPackageName(),
                            "com.tormelin.zone.ShowInfoBrowserActivity");
                    intent.putExtra("code_visit_url", url);
                    view.getContext().startActivity(intent);
                }
            } else {
                Activity activity = ActivityUtil.getActivity(context);
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).handleNdAction(url);
                }
            }
        }

        if (url != null && view != null) {
            if (url.contains("ndaction")) {
                try {
                    int start = url.indexOf("(");
                    String param = url.substring(start + 1, url.length() - 1);
                    Uri uri = Uri.parse(param);
                    uri.getQueryParameter("actionid");
                    uri.getQueryParameter("formtype");
                } catch (Throwable e) {
                    e.printStackTrace();
                }


            }
        }

        // Every click is reported to the analytics tracking helper, whichever route was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        // underline is true unless the three-argument constructor turned it off.
        ds.setUnderlineText(underline);
    }

    public void setClickListener(UrlClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Character positions in the TextView text; they bound the highlight only, not the click area.
     */
    public void setRange(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
