/*
 * Turns HTML or plain strings into styled text for TextViews. setHtmlText hands the string to
 * buildHtmlSpannable, which parses the HTML, replaces each parsed link with a UrlClickSpan tied to
 * the caller's listener and underlines it. The result then passes through Smileyhelper before it
 * is set, and link taps are optionally enabled. The styleNumbers overloads find every run of
 * digits, with an optional leading minus, and put size and colour spans on each run. colorNumbers
 * and sizeNumbers are shortcuts that pass 0 for the style they leave out.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.links.ClickableLinkMovementMethod;
import com.tormelin.commonlib.links.ClickableLinkMovementMethod.LinkInterceptor;
import com.tormelin.commonlib.smiley.Smileyhelper;
import com.tormelin.commonlib.view.UrlClickSpan.UrlClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTextUtils {
	/**
	 * Returns without doing anything for a null context or view or an empty string. Any linkable
	 * value above 0 installs the platform LinkMovementMethod, which the clickable spans need in
	 * order to receive taps.
	 */
	public static void setHtmlText(Context context, TextView tv, String htmlString, UrlClickListener listener, int linkable) {
		if (context == null || tv == null || TextUtils.isEmpty(htmlString)) {
			return;
		}
		SpannableStringBuilder style = buildHtmlSpannable(context, htmlString, listener);
		tv.setText(Smileyhelper.getInstance().applySmileys(style));
		if (linkable > 0) {
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	public static void setHtmlText(Context context, TextView tv, String htmlString, UrlClickListener listener, int linkable, int linkColor) {
		setHtmlText(context, tv, htmlString, listener, linkable, linkColor, null);
	}
	/**
	 * Follows the same flow as the five-argument form but passes linkColor into the spans. When a
	 * LinkInterceptor is given, taps go through a ClickableLinkMovementMethod built around it
	 * instead of the platform method.
	 */
	public static void setHtmlText(Context context, TextView tv, String htmlString, UrlClickListener listener, int linkable, int linkColor, LinkInterceptor linkInterceptor) {
	    if (context == null || tv == null || TextUtils.isEmpty(htmlString)) {
	        return;
        }
		SpannableStringBuilder style = buildHtmlSpannable(context, htmlString, listener, linkColor);
		tv.setText(Smileyhelper.getInstance().applySmileys(style));
        if (linkable > 0) {
            if (null != linkInterceptor)
                tv.setMovementMethod(new ClickableLinkMovementMethod(linkInterceptor));
            else {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
	}
	public static void setHtmlText(Context context, TextView tv, String htmlString, UrlClickListener listener) {
		// Passes linkable 1, so links are always tappable through this overload.
		setHtmlText(context, tv, htmlString, listener, 1);
	}

	
	public static SpannableStringBuilder buildHtmlSpannable(Context context, String description, UrlClickListener listener) {
		// A linkColor of 0 leaves link text in its default colour.
		return buildHtmlSpannable(context, description, listener, 0);
	}
	
	public static SpannableStringBuilder buildHtmlSpannable(Context context, String description, UrlClickListener listener, int linkColor) {
		// A null description throws inside this block. The exception is printed, and the null then
		// makes the emptiness check below return null.
		try {
			// Line breaks must become br tags before parsing, because Html.fromHtml treats raw
			// newlines as ordinary whitespace.
			description = description.replace("\n", "<br>");
			// The escaped text backslash-r backslash-n is replaced before the lone backslash-n. In
			// the reverse order it would leave a stray backslash-r in front of the br tag.
			description = description.replace("\\r\\n", "<br>");
			description = description.replace("\\n", "<br>");
		}catch (Throwable e){
			e.printStackTrace();
		}
		
		if (context == null || TextUtils.isEmpty(description))
			return null;
			
		Spanned spanned = Html.fromHtml(description, null,
				null);
		
		SpannableStringBuilder style = new SpannableStringBuilder(spanned);
		// Link positions are read from the parsed copy, whose text matches the builder character
		// for character, so the same start and end apply to both.
		Object[] spanneds = spanned.getSpans(0, spanned.length(), URLSpan.class);
		
		for (Object o : spanneds) {
			URLSpan urlSpan = (URLSpan) o;
			int start = spanned.getSpanStart(urlSpan);
			int end = spanned.getSpanEnd(urlSpan);
			// Each UrlClickSpan receives the link's URL and its own range. The listener is passed
			// on as given, even when it is null.
			final UrlClickSpan clickableSpan = new UrlClickSpan(context, urlSpan.getURL());
			clickableSpan.setRange(start, end);
			clickableSpan.setClickListener(listener);

			// 去掉链接
			style.removeSpan(urlSpan);
			// The original URLSpan has just been removed, so the UrlClickSpan is the only
			// clickable span over this range. EXCLUSIVE_EXCLUSIVE keeps the span from growing when
			// text is inserted at either edge.
			style.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A colour of 0 means no override; any other ARGB value is laid over the link text.
			if (linkColor != 0) {
				style.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// 添加下划线
			style.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}
    
    public static SpannableString colorNumbers(Context context,
			CharSequence content) {
		// Takes main_color from AppConfig.appContext rather than from the passed context, which is
		// only checked for null further down.
		return colorNumbers(context, content, AppConfig.appContext.getResources().getColor(R.color.main_color));
	}

	public static SpannableString sizeNumbers(Context context, CharSequence content, float size) {
		return styleNumbers(context, content, size, 0);
	}

	public static SpannableString colorNumbers(Context context, CharSequence content, int color) {
		return styleNumbers(context, content, 0f, color);
	}

	/**
	 * In this float overload, size is a multiplier applied through RelativeSizeSpan, so 1.5f makes
	 * each number half again as large. A size of 0 or less skips the size span, and a color of 0
	 * skips the colour span. For example, "Pay -20 now, 3 left" gets spans over "-20" and "3". A
	 * null context or empty content returns null.
	 */
	public static SpannableString styleNumbers(Context context, CharSequence content, float size, int color) {
		SpannableString str = null;
		if (context == null || TextUtils.isEmpty(content))
			return str;
		str = new SpannableString(content);
		// Each match is a greedy run of digits, so "12.50" yields two matches, "12" and "50". A
		// minus sign is taken only when it sits directly before digits.
		Pattern pattern = Pattern.compile("-?\\d+");
		Matcher m = pattern.matcher(content);

		while (m.find()) {
			if (size > 0) {
				str.setSpan(new RelativeSizeSpan(size), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (color != 0) {
				str.setSpan(new ForegroundColorSpan(color), m.start(),
						m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return str;
	}

	/**
	 * In this int overload, size is an absolute value applied through AbsoluteSizeSpan, in pixels
	 * because no dip flag is passed. A call with 14 picks this overload, while 14f picks the
	 * relative one.
	 */
	public static SpannableString styleNumbers(Context context, CharSequence content, int size, int color) {
		SpannableString str = null;
		if (context == null || TextUtils.isEmpty(content))
			return str;
		str = new SpannableString(content);
		Pattern pattern = Pattern.compile("-?\\d+");
		Matcher m = pattern.matcher(content);

		while (m.find()) {
			if (size > 0) {
				str.setSpan(new AbsoluteSizeSpan(size), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (color != 0) {
				str.setSpan(new ForegroundColorSpan(color), m.start(),
						m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return str;
	}
}
