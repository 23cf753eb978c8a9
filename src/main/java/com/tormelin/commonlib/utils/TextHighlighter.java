/*
 * Marks occurrences of a search target in text with colour spans and returns a SpannableString
 * built from the text. highlightKeyword picks the strategy from the is_ereader_spain_product
 * resource flag. highlightRegex treats the target as a regular expression, while highlightFlexible
 * tries an exact substring, then patterns that allow apostrophes, hyphens and whitespace between
 * characters, then the same patterns for each word. Every match goes through setHighlightSpan,
 * which paints the range in main_color.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHighlighter {
    public static CharSequence highlightKeyword(CharSequence text, String target) {
        if (com.tormelin.commonlib.common.ResourceUtils.getBoolean2(R.bool.is_ereader_spain_product)) {
            return highlightFlexible(text, target);
        } else {
            return highlightRegex(text, target);
        }
    }

    /**
     * Highlight all regex matches; if none, highlight each single character of the target
     */
    public static CharSequence highlightRegex(CharSequence text, String target) {
        // The target is compiled as a regex, so characters such as '.' or '(' keep their regex
        // meaning; an invalid pattern is caught and the original text is returned.
        try {
            if (TextUtils.isEmpty(target))
                return text;
            SpannableString spannableString = new SpannableString(text);
            Matcher matcher = Pattern.compile(target).matcher(spannableString);
            boolean matched = false;
            while (matcher.find()) {
                matched = true;
                applyHighlight(matcher, spannableString);
            }

            // Only for a multi-character target with no match, the target becomes a character
            // class, so each of its characters is highlighted wherever it appears, e.g. target
            // "ab" in "bad" marks "b" and "a".
            if (matched) {
            } else if (target.length() > 1) {
                matcher = Pattern.compile("[" + target + "]").matcher(spannableString);
                while (matcher.find()) {
                    applyHighlight(matcher, spannableString);
                }
            }

            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    private static void applyHighlight(Matcher matcher, SpannableString spannableString) {
        setHighlightSpan(spannableString, matcher.start(), matcher.end());
    }

    private static void setHighlightSpan(SpannableString spanText, int start, int end) {
        // Two spans cover the same range: a ForegroundColorSpan and a RelativeSizeSpan of 1.0,
        // which keeps the size but also sets main_color when drawing and measuring.
        final Context context = AppConfig.appContext;
        spanText.setSpan(new ForegroundColorSpan(AppConfig.appContext.getResources().getColor(R.color.main_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new RelativeSizeSpan(1.0f) {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                int color = context.getResources().getColor(R.color.main_color);
                ds.setColor(color);
            }

            @Override
            public void updateMeasureState(TextPaint ds) {
                super.updateMeasureState(ds);
                int color = context.getResources().getColor(R.color.main_color);
                ds.setColor(color);
            }

        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds a case-insensitive whole-word pattern from the target with spaces removed, allowing
     * any run of apostrophes, '|' or '-' between characters, e.g. "dont" matches "don't" and
     * "do-nt".
     */
    private static Pattern buildFuzzyPattern(String target) {
        StringBuilder patSb = new StringBuilder();
        patSb.append("\\b");

        target = target.replace(" ", "");
        int length = target.length();
        for (int i = 0; i < length; i++) {
            patSb.append(target.charAt(i));
            if (i < length - 1) {
                patSb.append("['" + "|" + "\\-]*");
            }
        }
        patSb.append("\\b");
        return Pattern.compile(patSb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Like buildFuzzyPattern, but spaces are kept, there are no word boundaries, and whitespace is
     * also allowed between characters and at both ends, so "ab" matches " a b " with the
     * surrounding separators highlighted too.
     */
    private static Pattern buildLooseSpacePattern(String target) {
        StringBuilder patSb = new StringBuilder();
        patSb.append("[\\s|'|\\-]*");

        int length = target.length();
        for (int i = 0; i < length; i++) {
            patSb.append(target.charAt(i));
            if (i < length - 1) {
                patSb.append("[\\s|'|\\-]*");
            }
        }
        patSb.append("[\\s|'|\\-]*");
        return Pattern.compile(patSb.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Highlight matches where segments may be separated by spaces, apostrophes, or '-',
     * but preserve original text exactly.
     */
    public static CharSequence highlightFlexible(CharSequence text, String target) {
        if (TextUtils.isEmpty(target)) {
            return text;
        }

        target = target.trim();

        SpannableString spanText = new SpannableString(text);

        // An exact, case-sensitive substring match ends the search, and only its first occurrence
        // is marked, e.g. "cat" in "cat cat" marks positions 0 to 3.
        int ix = text.toString().indexOf(target);
        if (ix > -1) {
            setHighlightSpan(spanText, ix, ix + target.length());

            return spanText;
        }

        // Splits on every character outside the class of letters, digits, '_', '(' and ')', so
        // "rock-n-roll" gives "rock", "n" and "roll".
        String[] splitArr = target.split("[^(A-Za-z0-9_)]");

        try {
            Pattern pattern = buildFuzzyPattern(target);
            boolean findFull = false;

            Matcher matcher = pattern.matcher(spanText);
            while (matcher.find()) {
                findFull = true;
                applyHighlight(matcher, spanText);
            }

            // Each stage runs only if all earlier stages found nothing, so the spans from
            // different strategies are never mixed.
            if (!findFull) {
                pattern = buildLooseSpacePattern(target);
                matcher = pattern.matcher(spanText);
                while (matcher.find()) {
                    findFull = true;
                    applyHighlight(matcher, spanText);
                }
            }

            if (!findFull && splitArr.length > 1) {
                for (String part : splitArr) {
                    if (!TextUtils.isEmpty(part)) {
                        pattern = buildFuzzyPattern(part);
                        matcher = pattern.matcher(spanText);
                        while (matcher.find()) {
                            findFull = true;
                            applyHighlight(matcher, spanText);
                        }
                    }
                }
            }

            // The last stage repeats the per-word search with the looser pattern and needs no
            // flag, because nothing runs after it.
            if (!findFull && splitArr.length > 1) {
                for (String part : splitArr) {
                    if (!TextUtils.isEmpty(part)) {
                        pattern = buildLooseSpacePattern(part);
                        matcher = pattern.matcher(spanText);
                        while (matcher.find()) {
                            applyHighlight(matcher, spanText);
                        }
                    }
                }
            }
        } catch (Exception e) {}

        return spanText;
    }

}
