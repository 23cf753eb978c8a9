/*
 * Base line of page text: it measures its characters once at construction, lays them out into
 * per-character positions through TextLayoutHelper, draws them with drawPosText, and tracks a tap
 * over its vertical span. layout must run before draw2 or onTouch, because it fills charPositions,
 * top and bottom.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.tormelin.bookread.util.UiUtils;
import com.tormelin.bookread.text.readfile.ChapterPage;
import com.tormelin.bookread.text.readfile.PageElement;
import com.tormelin.bookread.text.readfile.TextLayoutHelper;
import com.tormelin.bookread.text.readfile.TouchHandler;
import com.tormelin.bookread.text.textpanel.TextLayout;

public class TextLine implements PageElement, TouchHandler {

	protected StringBuffer text;
	protected float[] charWidths;
	protected float[] charPositions;
	protected TextLayout.LayoutMetrics layoutMetrics;
	private final float spacing;
	protected int color;
	protected int[] breaks;
	protected float textSize;
	protected int charCount;
	protected int startIndex = -1;
	protected int endIndex = -1;
	protected float bottom;
	protected float top;
	boolean pressed = false;

	public TextLine(TextLayout textLayout, String text, float space) {
		this.text = new StringBuffer(text);
		spacing = space;
		breaks = ChapterPage.newOffsetArray(this.text, breaks);
		charWidths = textLayout.measureChars(this.text, breaks, 1);
		layoutMetrics = textLayout.getLayoutMetrics();
		textSize = textLayout.getPaint().getTextSize();
	}
	
	/**
	 * Counts break entries other than -1 and caches the count; because 0 also means not yet
	 * counted, a line with no such entries is recounted on every call.
	 */
	public int getCharCount() {
		if (charCount == 0) {
			for (int i = 0; i < breaks.length; i++) {
				if (breaks[i] != -1) {
					charCount++;
				}
			}
		}
		
		return charCount;
	}

	public int blendAlpha(float alpha, Paint paint) {
		// Replaces the color's alpha byte: alpha 0.7 gives (int)178.5 = 178 = 0xB2, so 0xFFFF0000
		// becomes 0xB2FF0000.
		int alphaByte = (int) (alpha * 255) << 24;
		int alphaInt = (0x00FFFFFF & paint.getColor()) + (alphaByte & 0xFF000000);
		return alphaInt;
	}

	@Override
	public float layout(float x, float y, int width) {
		top = y;
		// Two floats (x, y) per character plus one spare. startIndex is set to 0 only on the first
		// layout; later layouts begin from the start index the previous run wrote back.
		charPositions = UiUtils.growFloatArray(charPositions, text.length() * 2 + 1);
		if (startIndex == -1) {
			startIndex = 0;
		}
		endIndex = startIndex;
		int[] outS = { startIndex, endIndex };
		y = TextLayoutHelper.layoutLine(x, y, width, text, charWidths, breaks, textSize, spacing, charPositions, outS);
		startIndex = outS[0];
		endIndex = outS[1];
		bottom = y;
		return y;
	}

	@Override
	public void draw2(Canvas c, Paint paint) {
		float textSizeOld = paint.getTextSize();
		int colorOld = paint.getColor();
		// A color of 0 means the line has no own color, so the caller's color is kept; both color
		// and text size are restored after drawing.
		if (color == 0) {
			paint.setColor(colorOld);
		} else {
			paint.setColor(color);
		}
		paint.setTextSize(textSize);
		if (color == 0) {
			paint.setColor(colorOld);
		} else {
			paint.setColor(color);
		}
		c.drawPosText(text.toString(), charPositions, paint);
		paint.setTextSize(textSizeOld);
		paint.setColor(colorOld);
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public boolean onTouch(float x, float y, int action) {
		// Only y is tested, strictly between top and bottom. Returns true once, on an ACTION_UP
		// inside the span that follows an ACTION_DOWN inside it, and then clears the pressed
		// state.
		boolean pressed=y > top && y < bottom?true:false ;
		if (action== MotionEvent.ACTION_DOWN) {
			this.pressed=pressed;			
		}
		if (this.pressed && action == MotionEvent.ACTION_UP&&pressed) {
			this.pressed = false;
			return true;
		}
		return false;
	}
}
