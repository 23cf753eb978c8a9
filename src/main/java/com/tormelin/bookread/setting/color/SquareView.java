/*
 * TextView that is always measured as a square, using the width given by the parent for both
 * sides, whatever height it is offered.
 */
package com.tormelin.bookread.setting.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SquareView extends TextView {

	public SquareView(Context context) {
		this(context, null);
	}
	
	public SquareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View.MeasureSpec.getSize(heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(widthSize, widthSize);
	}

}
