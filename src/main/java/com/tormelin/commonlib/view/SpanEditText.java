/*
 * An EditText whose reported selection is widened to cover the whole source text of an ImageSpan
 * at the cursor, so such an image is selected and deleted as one unit. getSelectionStart saves its
 * result in a field that getSelectionEnd reads, so the end is only right when the start was
 * queried first.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewDebug;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 解决HtmlText点一次删除不了的问题
 */
public  class SpanEditText extends AppCompatEditText {
    /**
     * Last value from getSelectionStart; getSelectionEnd starts its span search here.
     */
    private int spanStart = 0;
    public SpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @ViewDebug.ExportedProperty(category = "text")
    @Override
    public int getSelectionStart() {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spanned spannedText = (Spanned) text;
            spanStart = spannedText.getSpanStart(Selection.SELECTION_START);
            //末尾
            if (spanStart + 1 == text.length()) {
                ImageSpan[] spans = getEditableText().getSpans(spanStart, text.length(), ImageSpan.class);
                if (spans != null && spans.length > 0) {
                    String source = spans[spans.length-1].getSource();
                    int index = source == null ? -1 : text.toString().lastIndexOf(source);
                    if (index != -1 && source.length() + index == text.length()) {
                        spanStart = index;
                    }
                }
            }
            return spanStart;
         }
        // Text that is not Spanned reports -1.
        return -1;
    }

    @ViewDebug.ExportedProperty(category = "text")
    @Override
    public int getSelectionEnd() {
        CharSequence text = getText();
        int spanEnd = -1;
        if (text instanceof Spanned) {
            Spanned spannedText = (Spanned) text;
            spanEnd = spannedText.getSpanEnd(Selection.SELECTION_END);
            ImageSpan[] spans = getEditableText().getSpans(spanStart, text.length(), ImageSpan.class);
            if (spans != null && spans.length > 0) {
                // Only a one-character selection is widened. The first span whose source text
                // begins at spanStart stretches the end to cover it, and a source that would run
                // past the text end returns the end unchanged. Example: "[s]ab" selected from 0 to
                // 1 returns 3.
                if (spanStart == spanEnd - 1) {
                    for (ImageSpan span : spans) {
                        String source = span.getSource();
                        if (source != null && spanStart + source.length() > text.length()) {
                            return spanEnd;
                        }
                        if (!TextUtils.isEmpty(source)
                                && source.equals(text.subSequence(spanStart, spanStart + source.length()).toString())) {
                            return spanStart + source.length();
                        }
                    }
                }
            }
        }
        return spanEnd;
    }
}
