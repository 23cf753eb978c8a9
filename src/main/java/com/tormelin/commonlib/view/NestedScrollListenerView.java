/*
 * A NestedScrollView that reports each change of its vertical scroll offset to one optional
 * listener.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class NestedScrollListenerView extends NestedScrollView {
    public interface NestedScrollChangeListener {
        void onScrolled(int scrollY);
    }

    /**
     * Only one listener is held; setting a new one replaces it, and null stops reporting.
     */
    private NestedScrollChangeListener scrollListener;

    public NestedScrollListenerView(Context context) {
        this(context, null);
    }

    public NestedScrollListenerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollListenerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(NestedScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the base class has updated its scroll state; only the new vertical offset t
        // is passed on, and horizontal offsets are dropped.
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }
}
