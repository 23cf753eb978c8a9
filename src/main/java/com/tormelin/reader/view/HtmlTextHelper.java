/*
 * Turns HTML into spannable text whose links become UrlClickableSpan instances carrying a click
 * listener, and shows that text with smileys applied in a TextView. It can also color every signed
 * integer run in plain text. setHtmlText builds its text through the three-argument fromHtml and
 * then installs LinkMovementMethod, which lets taps reach the link spans.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.smiley.Smileyhelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlTextHelper {
    @SuppressWarnings("rawtypes")
    public static void setHtmlText(Context context, TextView textView, String html,
                                   final UrlClickableSpan.OnUrlClickListener l, int linkColor) {
        // A null context or view, or empty html, leaves the TextView unchanged.
        if (context == null || textView == null || TextUtils.isEmpty(html)) {
            return;
        }

        // The three-argument overload passes linkColor 0, so no ForegroundColorSpan is added here
        // and links take the paint's link color from UrlClickableSpan.updateDrawState.
        final SpannableStringBuilder sb = fromHtml(context, html, l);

        textView.setText(Smileyhelper.getInstance().applySmileys(sb));

        // Here the color only gates link clicks: any nonzero value enables them, and the shorter
        // overload passes 1.
        if (linkColor != 0) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static void setHtmlText(Context context, TextView textView, String html,
                                   final UrlClickableSpan.OnUrlClickListener l) {
        setHtmlText(context, textView, html, l, 1);
    }

    public static SpannableStringBuilder fromHtml(Context context, String html,
                                                  final UrlClickableSpan.OnUrlClickListener l) {
        return fromHtml(context, html, l, 0);
    }

    public static SpannableStringBuilder fromHtml(Context context, String source,
                                                  final UrlClickableSpan.OnUrlClickListener l, int linkColor) {
        // Returns null rather than an empty builder, so callers must check the result.
        if (context == null || TextUtils.isEmpty(source)) {
            return null;
        }

        // Null getter and handler mean no image loading and no custom tag handling.
        Spanned span = Html.fromHtml(source, null, null);

        SpannableStringBuilder sb = new SpannableStringBuilder(span);

        // 把URLSpan替换为可点击的UrlClickableSpan
        for (URLSpan urlSpan : span.getSpans(0, span.length(), URLSpan.class)) {
            int start = span.getSpanStart(urlSpan);
            int end = span.getSpanEnd(urlSpan);
            UrlClickableSpan clickable = new UrlClickableSpan(context, urlSpan.getURL());
            // The span needs its own bounds to place the tap highlight over the link text.
            clickable.setRange(start, end);
            clickable.setOnUrlClickListener(l);
            sb.removeSpan(urlSpan);
            sb.setSpan(clickable, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A linkColor of 0 means no color override.
            if (linkColor != 0) {
                sb.setSpan(new ForegroundColorSpan(linkColor), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This underline is added on top of UrlClickableSpan's own underline flag.
            sb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static SpannableString colorNumbers(Context context, CharSequence fullText) {
        // The default color comes from the main_color resource through the application context;
        // the passed context is only null-checked.
        return colorNumbers(context, fullText, AppConfig.appContext.getResources().getColor(R.color.main_color));
    }

    public static SpannableString colorNumbers(Context context, CharSequence fullText, int color){
        if (context == null || TextUtils.isEmpty(fullText)) {
            return null;
        }
        SpannableString coloredSpannable = new SpannableString(fullText);
        // Each match gets its own span: "5-7" yields "5" at 0..1 and then "-7" at 1..3, so a
        // hyphen between digits is read as a minus sign.
        Pattern numberPattern = Pattern.compile("-?\\d+");  // 正则表达式匹配数字
        Matcher matcher = numberPattern.matcher(fullText);
        while (matcher.find()) {
            coloredSpannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return coloredSpannable;
    }

}
