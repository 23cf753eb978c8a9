/*
 * A View subclass whose one- and two-argument constructors chain to the three-argument one with
 * null attributes and style 0.
 */
package com.tormelin.bookread.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SuperView extends View {

	public SuperView(Context context) {
		this(context, null);
	}

	public SuperView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
