/*
 * A GridView that, once expanded, grows to the full height of all its rows instead of scrolling,
 * and by default ignores touches on itself. onMeasure reads the expanded flag, so setExpanded
 * takes effect on the next measure pass.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    boolean expanded = false;
    private boolean touchable = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // A very large AT_MOST height lets the grid measure every row, so the measured height
            // is the total content height.
            int heightSpec = MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // The measured height is written into the layout params so later layout passes keep
            // the full height.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Returns false when touchable is off, which is the default, so the grid does not consume the
     * gesture and it goes on to the parent.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
