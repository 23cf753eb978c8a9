/*
 * Contract a text panel fulfils so layout code can configure its paint, measure and split
 * StringBuffer text by indices or width, read line width and height, and toggle selection.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

interface TextLayoutHost {
    Paint getPaint();
    void configurePaint(Paint paint, int requestedWidth, int availableWidth);

    float[] measureText(StringBuffer buffer, int[] indices, int height);
    float[] measureTextWrapped(StringBuffer buffer, int[] indices, int height, boolean fromEnd);
    Object[] splitText(StringBuffer buffer, int[] outIndices);
    Object[] splitTextWidth(StringBuffer buffer, int[] indices, float width);

    int getLineWidth();
    int getLineHeight();

    void setSelectable(boolean enabled);
}
