/*
 * A GridView that also carries a drag switch, which is false until setCanDrag turns it on.
 */
package com.tormelin.bookread.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the reader's menu items. Items can be dragged to reorder them only when dragging is
 * switched on; the reader switches it off, so it works as a plain grid.
 */
public class DragGridView extends GridView {
    /**
     * The flag is only stored and reported here; the grid's layout and touch handling are
     * GridView's own, whatever the flag says.
     */
    private boolean canDrag;

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }
}
