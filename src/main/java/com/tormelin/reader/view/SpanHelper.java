/*
 * Colours every number in a text by matching a pattern and laying a colour span over each match.
 */
package com.tormelin.reader.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text spans shared by the list items.
 */
public class SpanHelper {
    /**
     * Digits with an optional decimal part: in "Save 2.5 on 30" it matches 2.5 and 30.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * Shows the numbers in the text in the given colour.
     */
    public static CharSequence highlight(Context context, CharSequence text, int color) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            // Creates a new span for each match, because setting the same span object again only
            // moves it.
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
