/*
 * A RecyclerView that, once expanded, measures itself to its full content height and pins that
 * height in its layout params, and by default ignores touches on itself. setExpanded only sets the
 * flag, which onMeasure reads on the next pass.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandableHeightRecyclerView extends RecyclerView {
    boolean expanded = false;
    private boolean touchable = false;

    public ExpandableHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightRecyclerView(Context context) {
        super(context);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // UNSPECIFIED lets the layout manager measure with no height limit, so the size value
            // in this spec plays no part.
            int heightSpec = MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.UNSPECIFIED);
            super.onMeasure(widthMeasureSpec, heightSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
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
     * Returns false unless touchable is set, so scrolls and taps on this view go to its parent.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
