/*
 * Draws a TextView rotated by a set angle around a pivot placed at fractions of its measured width
 * and height. The angle and both fractions come from XML attributes, defaulting to 45 degrees and
 * (0.5, 0.8), and the setters change them and post a redraw.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormelin.bookread.R;

public class LeanTextView extends TextView {
	private float factorX = 0.5f;
	private float factorY = 0.8f;
	private int angle = 45;
	
	public LeanTextView(Context context) {
		this(context,null);
	}

	public LeanTextView(Context context, AttributeSet attributeset) {
		this(context, attributeset,0);
		
		
	}
	
	public LeanTextView(Context context, AttributeSet attributeset,int defStyle) {
		super(context, attributeset,defStyle);
		try
		{
			// If reading the attributes throws, the error is printed and the defaults stay in
			// force.
			TypedArray array = context.obtainStyledAttributes(attributeset, R.styleable.LeanTextView);
			factorX=array.getFloat(R.styleable.LeanTextView_factorX, factorX);
			factorY=array.getFloat(R.styleable.LeanTextView_factorY, factorY);
			angle=array.getInt(R.styleable.LeanTextView_angle, angle);
			array.recycle();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		// The pivot is measured from the padded origin set just above; with width 200, height 100
		// and the default factors it sits at (100, 80).
		canvas.rotate(angle,getMeasuredWidth() * factorX, getMeasuredHeight() * factorY);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * 设置倾角
	 * 
	 * @param value
	 */
	public void setAngle(int value) {
		// Java's remainder keeps the sign, so 370 gives 10 and -370 gives -10.
		angle = value % 360;

		postInvalidate();
	}
	
	/**
	 * 控制文字倾斜中心X点
	 * @param value
	 */
	public void setFactorWidth(float value)
	{
		// Values outside -1 to 1 are ignored and no redraw is posted.
		if(value<-1 || value>1)
			return ;
		
		factorX = value;
		postInvalidate();
	}

	/**
	 * 控制文字中心的Y点
	 * @param value
	 */
	public void setFactorHeight(float value)
	{
		if(value<-1 || value>1)
			return ;
		
		factorY = value;
		postInvalidate();
	}
}
