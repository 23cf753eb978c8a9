/*
 * Square RelativeLayout: after normal measuring, each child is measured again and the view sets
 * its own size from the width in widthMeasureSpec for both sides, so a 300 px wide spec gives a
 * 300 by 300 cell whatever height was offered.
 */
package com.tormelin.bookread.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 以宽度作为宽高进行测量的正方形布局
 */
public class GridItemLayout extends RelativeLayout {

    public GridItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // 多个子view
        for (int i = 0, cCount = getChildCount(); i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, sizeWidth, sizeWidth);
        }
        // 设置自身大小
        setMeasuredDimension(sizeWidth, sizeWidth);
    }
}
