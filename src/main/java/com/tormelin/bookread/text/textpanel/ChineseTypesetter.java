/*
 * Adds no behaviour of its own: the constructor passes paint, line width and padding straight to
 * JustifyTextLayout.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/**
 * Typesetter for Chinese text: justified lines with the punctuation rules of JustifyTextLayout.
 */
public class ChineseTypesetter extends JustifyTextLayout {

    public ChineseTypesetter(Paint paint, int lineWidth, int padding) {
        super(paint, lineWidth, padding);
    }
}
