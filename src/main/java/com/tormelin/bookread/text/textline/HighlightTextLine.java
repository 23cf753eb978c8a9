/*
 * Padded text line drawn semi-transparent, fainter while pressed, with a box around its text,
 * widened by 10dp on each side, for hit testing. onTouch always declines, so the pressed state is
 * driven from outside through isTouchInside and setPressed.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.text.textpanel.TextLayout;

public class HighlightTextLine extends PaddedTextLine {

    private RectF textRect = new RectF();
    private RectF touchRect = new RectF();

    public HighlightTextLine(TextLayout textLayout, String text, float space) {
        super(textLayout, text, space);
    }


    @Override
    public void draw2(Canvas c, Paint paint) {
        int colorOld = paint.getColor();
        int alphaOld = paint.getAlpha();
        // Pressed text uses alpha 0.3 and unpressed 0.7; the paint's color and alpha are restored
        // after drawing.
        float alpha = pressed ? 0.3f : 0.7f;
        paint.setColor(blendAlpha(alpha, paint));
        super.draw2(c, paint);
        paint.setColor(colorOld);
        paint.setAlpha(alphaOld);
    }


    @Override
    public float layout(float x, float y, int width) {
        float ypos = super.layout(x, y, width);
        int padding = UiUtils.densityDipToPx(6);
        // The box assumes evenly spaced glyphs on one row: the step is the second char's x minus
        // the first's, so 4 chars at x 10 and 30 give right = 10 + 4*20 = 90. Top is the first
        // baseline minus text size and half the 6dp padding; bottom is the last character's y plus
        // 1.5 paddings.
        float x0 = charPositions[0];
        float x1 = charPositions[2];
        float xoffset = x1 - x0;
        float top = charPositions[1] - textSize - padding / 2;
        float bottom = charPositions[text.length() * 2 - 1] + padding * 1.5f;
        float right = x0 + text.length() * xoffset;
        textRect.set(x0, top, right, bottom);

        float touchPadding = UiUtils.densityDipToPx(10);
        touchRect.set(textRect.left - touchPadding, textRect.top - touchPadding, textRect.right + touchPadding, textRect.bottom + touchPadding);
        // Adds 10 raw units, not dp, below the laid-out line.
        return ypos += 10;
    }

    @Override
    public boolean onTouch(float x, float y, int action) {
    	return false;
    }

    public boolean isTouchInside(float x, float y) {
        return touchRect.contains(x, y);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
	@Override
	public int getCharCount() {
		return 1;
	}

}
