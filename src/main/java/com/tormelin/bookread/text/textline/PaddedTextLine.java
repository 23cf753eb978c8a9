/*
 * Text line laid out 10dp below the given y, with an optional fixed color; a color of 0 makes
 * TextLine draw with the paint's own color.
 */
package com.tormelin.bookread.text.textline;

import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.text.textpanel.TextLayout;

public class PaddedTextLine extends TextLine {


    public PaddedTextLine(TextLayout textLayout, String text, float space) {
        super(textLayout, text, space);
    }
    public PaddedTextLine(TextLayout textLayout, String text, float space,int color) {
        super(textLayout, text, space);
        this.color=color;
    }
    @Override
    public float layout(float x, float y, int width) {
        float ypos = super.layout(x,y+UiUtils.densityDipToPx(10), width);
        return ypos;
    }
}
