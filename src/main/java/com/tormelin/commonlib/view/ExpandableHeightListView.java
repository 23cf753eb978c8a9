/*
 * A ListView that can grow to fit all its rows, optionally capped by a maxHeight layout attribute,
 * and by default ignores touches on itself. A positive maxHeight read in the constructor turns
 * expansion on; otherwise setExpanded must be called before the next measure pass for the list to
 * expand.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.commonlib.R;

public class ExpandableHeightListView extends ListView {
    boolean expanded = false;
    private boolean touchable = false;
    /**
     * -1 means no cap; any value above zero limits the expanded height, in pixels.
     */
    private int maxHeight = -1;

    public ExpandableHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableHeightListView, 0,
                defStyle);
        final int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ExpandableHeightListView_maxHeight) {
                // getDimension converts the attribute to pixels; the int cast drops the fraction.
                maxHeight = (int) a.getDimension(attr, -1f);
                if (maxHeight > 0) {
                    setExpanded(true);
                }
            }
        }
        a.recycle();
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableHeightListView(Context context) {
        this(context, null);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            int height;
            int heightSpec = MeasureSpec.makeMeasureSpec(0xFFFFFF, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            height = getMeasuredHeight();
            // Example: rows total 900 px with maxHeight 600, so the list is measured again under
            // AT_MOST 600 and ends at 600 px, scrolling inside; its layout params are left
            // untouched in this case.
            if (maxHeight > 0 && maxHeight < height) {
                height = maxHeight;
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, heightSpec);
            } else {
                // Under the cap, the full height is stored in the layout params so that it sticks.
                params.height = height;
            }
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
     * Ignores touches unless touchable is set, leaving them to the parent.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
