/*
 * Adds no behaviour over AppCompatTextView: its three constructors pass straight to the
 * superclass, so it can be created in code or inflated from layout XML, with or without a default
 * style attribute.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose compound drawables follow its selected state (selector drawables).
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
