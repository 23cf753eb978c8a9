/*
 * A clickable link span that, on a tap, briefly highlights its own character range and then routes
 * its URL. The range comes from setRange. The highlight is a BackgroundColorSpan set on the
 * TextView's text, and the main-looper handler removes it 500 ms later. URLs that look like web
 * addresses go to the OnUrlClickListener. Otherwise, under one package name, the span opens a
 * browser activity by class name with the URL as an extra.
 */
package com.tormelin.reader.view;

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

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.AppConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class UrlClickableSpan extends ClickableSpan {
    private String url;
    private boolean underlined = true;
    private Context context;
    private OnUrlClickListener listener;
    private TextView textView;
    private SpannableString spannable;
    /**
     * These stay 0 until setRange is called, so callers must set them for the highlight to cover
     * the link.
     */
    private int startIndex, endIndex;
    /**
     * At most one highlight exists at a time; each new one replaces the previous one.
     */
    private BackgroundColorSpan highlightSpan;

    /**
     * Runs on the main looper because it edits displayed text. Message 2 removes the highlight
     * from the range.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (spannable != null) {
                // Message 1 replaces any current highlight with a red background over the same
                // range.
                if (msg.what == 1) {
                    if (highlightSpan != null) {
                        spannable.removeSpan(highlightSpan);
                    }
                    highlightSpan = new BackgroundColorSpan(Color.RED);
                    spannable.setSpan(highlightSpan, startIndex, endIndex,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (msg.what == 2) {
                    if (highlightSpan != null) {
                        spannable.removeSpan(highlightSpan);
                        highlightSpan = null;
                    }
                }
            }

        }
    };

    public UrlClickableSpan(Context context, String url) {
        super();
        this.context = context;
        this.url = url;
    }

    public UrlClickableSpan(Context context, String url, boolean underlined) {
        super();
        this.context = context;
        this.url = url;
        this.underlined = underlined;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        // The highlight is applied only when the text is a SpannableString; other text types skip
        // the highlight but are still routed below.
        if (widget != null && widget instanceof TextView) {
            textView = (TextView) widget;
            CharSequence text = textView.getText();
            if (text != null && text instanceof SpannableString) {
                spannable = (SpannableString) text;
                if (highlightSpan != null) {
                    spannable.removeSpan(highlightSpan);
                }
                highlightSpan = new BackgroundColorSpan(
                        AppConfig.appContext.getResources().getColor(R.color.bg_url_click));
                spannable.setSpan(highlightSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            }
            if (handler != null) {
                // Message 2 is sent even when no highlight was placed, and the handler's null
                // checks make that harmless.
                handler.sendEmptyMessageDelayed(2, 500);
            }
        }

        if (listener != null && (url.startsWith("www.") || url.startsWith("http:") || url.startsWith("https:"))) {
            listener.onUrlClick(url, widget);
        }

        else if (AppConfig.appContext.getPackageName().equals("com.tormelin.style")) {
            if (widget != null) {
                Intent intent = new Intent();
                intent.setClassName(AppConfig.appContext.getPackageName(), "com.tormelin.zone.ShowInfoBrowserActivity");
                intent.putExtra("code_visit_url", url);
                // The activity starts from the tapped view's context.
                widget.getContext().startActivity(intent);
            }
        } else if (context != null) {
            boolean isActivity = context instanceof Activity;
        }

        if (url != null && widget != null) {
            if (url.contains("ndaction")) {
                try {
                    int star = url.indexOf("(");
                    // Takes the text from "(" up to, but not including, the last character: "a(b)"
                    // gives "(b". Without "(", indexOf returns -1 and substring throws, which is
                    // caught and printed.
                    String subUrl = url.substring(star, url.length() - 1);
                    Uri uri = Uri.parse(subUrl);
                    uri.getQueryParameter("actionid");
                    uri.getQueryParameter("formtype");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Takes the TextView's link color from the paint, so links follow the view's link color
        // setting.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(underlined);
    }

    public void setOnUrlClickListener(OnUrlClickListener l) {
        listener = l;
    }

    public void setRange(int start, int end) {
        startIndex = start;
        endIndex = end;
    }

    public interface OnUrlClickListener {
        public void onUrlClick(String url, View widget);
    }
}
