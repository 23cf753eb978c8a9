/*
 * RecyclerView decoration that reserves horizontalSpace to the right of every child and
 * verticalSpace below it, then fills those gaps with the builder's colour. Instances come only
 * from ListDividerBuilder. Any builder field left unset stays 0, which gives no space and a colour
 * Android draws as transparent.
 */
package com.tormelin.reader.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between list or grid cells: each cell gets the horizontal space on its right and the
 * vertical space below it, painted in the divider colour.
 */
public class ListDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int horizontalSpace;
    private final int verticalSpace;

    private ListDivider(int color, int horizontalSpace, int verticalSpace) {
        paint.setColor(color);
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every child gets the same right and bottom gap, including the last column and row, so
        // the list also ends with a gap.
        outRect.set(0, 0, horizontalSpace, verticalSpace);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs down past the child to the end of the bottom gap, which also
            // fills the corner where the two gaps meet.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + horizontalSpace, child.getBottom() + verticalSpace, paint);
            // The bottom strip spans only the child's own width, because the corner is already
            // painted.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + verticalSpace, paint);
        }
    }

    public static class ListDividerBuilder {
        private final Context context;
        private int color;
        private int horizontalSpace;
        private int verticalSpace;

        public ListDividerBuilder(Context context) {
            this.context = context;
        }

        /**
         * @param colorRes a colour resource id
         */
        public ListDividerBuilder setColor(int colorRes) {
            // Resolves the resource id at once, so the builder stores the colour value and never
            // the id.
            this.color = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public ListDividerBuilder setHorizontalSpace(int space) {
            this.horizontalSpace = space;
            return this;
        }

        public ListDividerBuilder setVerticalSpace(int space) {
            this.verticalSpace = space;
            return this;
        }

        public ListDivider build() {
            return new ListDivider(color, horizontalSpace, verticalSpace);
        }
    }
}
