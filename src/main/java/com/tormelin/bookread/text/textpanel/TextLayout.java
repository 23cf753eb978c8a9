/*
 * Adapts a LayoutMetrics record to JustifyTextLayout: the usable line width (width less both
 * paddings) and the text spacing go to the base class at construction and again on every update,
 * while the full metrics are kept for callers to read back. Both measuring methods return the same
 * measureText result for the given text, breaks and line number.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/**
 * Lays out the text of special page elements (titles, author notes, drop caps...) within the
 * metrics the element gives, and returns each character's x position.
 */
public class TextLayout extends JustifyTextLayout {

    public static class LayoutMetrics {
        public float width;
        public float top;
        public float bottom;
        public int marginTop;
        public int marginBottom;
        public int paddingLeft;
        public int paddingRight;
        public int lineSpacing;
        public int indent;
        public float textSpacing;
        public int layoutMode;
    }

    private LayoutMetrics layoutMetrics;

    public TextLayout(Paint paint, LayoutMetrics metrics) {
        // Both values are truncated to int: width 720.8 with paddings 24 and 24 gives 672.8,
        // passed as 672, and a textSpacing of 1.5 becomes 1.
        super(paint, (int) (metrics.width - metrics.paddingLeft - metrics.paddingRight), (int) metrics.textSpacing);
        this.layoutMetrics = metrics;
    }

    public static void clearCache() {
    }

    public void update(Paint paint, LayoutMetrics metrics) {
        this.layoutMetrics = metrics;
        // The stored metrics and the base class's width are replaced together, so getLayoutMetrics
        // matches what measuring uses after each update.
        configurePaint(paint, (int) (metrics.width - metrics.paddingLeft - metrics.paddingRight), (int) metrics.textSpacing);
    }

    public LayoutMetrics getLayoutMetrics() {
        return layoutMetrics;
    }

    public float[] measureChars(StringBuffer text, int[] breaks, int lineNum) {
        return measureText(text, breaks, lineNum);
    }

    public float[] computeLineStarts(StringBuffer text, int[] breaks, int lineNum) {
        return measureText(text, breaks, lineNum);
    }
}
