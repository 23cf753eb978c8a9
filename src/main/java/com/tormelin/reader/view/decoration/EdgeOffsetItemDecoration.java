/*
 * Adds a fixed gap of offset pixels to every list row, above it when atTop is set and below it
 * otherwise; the one-argument constructor places the gap on top.
 */
package com.tormelin.reader.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeOffsetItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Both constructors overwrite this default.
     */
    private int offset = 2;

    private boolean atTop;

    public EdgeOffsetItemDecoration(boolean atTop, int offset) {
        this.atTop = atTop;
        this.offset = offset;
    }

    public EdgeOffsetItemDecoration(int offset) {
        this(true, offset);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (atTop) {
            outRect.set(0, offset, 0, 0);
        } else {
            outRect.set(0, 0, 0, offset);
        }
    }

}
