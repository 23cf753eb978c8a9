/*
 * Custom View that is always measured as a square whose side is the width given by the parent.
 */
package com.tormelin.bookread.setting.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

	public ColorView(Context context) {
		this(context, null);
	}
	
	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View.MeasureSpec.getSize(heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(widthSize, widthSize);
	}

}
