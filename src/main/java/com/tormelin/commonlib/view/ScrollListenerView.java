/*
 * A ScrollView that passes its new vertical scroll offset to one optional listener on each scroll
 * change, the same pattern as the nested-scroll variant but for a plain ScrollView.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollListenerView extends ScrollView {

    public interface ScrollChangeListener {
        void onScrolled(int scrollY);
    }

    private ScrollChangeListener scrollListener;

    public ScrollListenerView(Context context) {
        this(context, null);
    }

    public ScrollListenerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollListenerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets only the new top offset t; with no listener set, scrolling behaves as
        // in ScrollView.
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }
}
