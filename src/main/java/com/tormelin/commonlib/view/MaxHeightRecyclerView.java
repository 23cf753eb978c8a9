/*
 * A RecyclerView whose height is capped by a maxHeight layout attribute, read once at construction
 * and applied on every measure.
 */
package com.tormelin.commonlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.R;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Zero when unset, and always zero after the context-only constructor, which reads no
     * attributes; zero or negative values mean no cap.
     */
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // getLayoutDimension also accepts match_parent and wrap_content, which come back negative
        // and so leave the height uncapped.
        maxHeight = attrArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight_1, maxHeight);
        attrArray.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's spec is replaced, not combined: with maxHeight 400, even an EXACTLY
            // 1000 spec becomes AT_MOST 400.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
