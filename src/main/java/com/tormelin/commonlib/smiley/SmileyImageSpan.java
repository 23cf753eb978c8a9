/*
 * An ImageSpan subclass that only forwards the drawable, source text and vertical alignment to
 * ImageSpan.
 */
package com.tormelin.commonlib.smiley;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class SmileyImageSpan extends ImageSpan {

	public SmileyImageSpan(Drawable d, String source, int verticalAlignment) {
		super(d, source, verticalAlignment);
	}
	
}
