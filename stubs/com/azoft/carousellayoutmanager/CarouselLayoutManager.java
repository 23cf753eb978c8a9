// Stand-in for the azoft CarouselLayoutManager (com.azoft.carousellayoutmanager, not served): the served
// LinearLayoutManager lays the items out in a row; after each layout every child is handed to the post-layout
// listener with its distance from the centre, and the centre item is reported to the selection listeners.
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final boolean mCircleLayout;
    private PostLayoutListener mPostLayoutListener;
    private final List<OnCenterItemSelectionListener> mListeners = new ArrayList<>();
    private int mMaxVisibleItems = 2;
    private int mCenterItemPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
        // In this stub the flag is only stored and returned by isCircleLayout, and the items are
        // not wrapped into an endless loop, unlike the azoft class, where a circle layout repeats
        // the items around.
        mCircleLayout = circleLayout;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        mPostLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        mListeners.add(listener);
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        // In this stub the value is only stored, and the row layout lays out as many items as fit,
        // whereas the azoft class uses it to limit the items laid out around the centre.
        mMaxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public int getMaxVisibleItems() {
        return mMaxVisibleItems;
    }

    public boolean isCircleLayout() {
        return mCircleLayout;
    }

    public int getCenterItemPosition() {
        return mCenterItemPosition;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    /** Position of the child nearest the centre; used by CenterScrollListener. */
    View findCenterView() {
        View best = null;
        float bestDiff = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float diff = Math.abs(centerDiff(child));
            if (diff < bestDiff) {
                bestDiff = diff;
                best = child;
            }
        }
        return best;
    }

    int offsetToCenter(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2 - getWidth() / 2
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2 - getHeight() / 2;
    }

    private float centerDiff(View child) {
        int size = getOrientation() == HORIZONTAL ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
        return size == 0 ? 0 : offsetToCenter(child) / (float) size;
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mPostLayoutListener != null) {
                mPostLayoutListener.transformChild(child, centerDiff(child), getOrientation());
            }
        }
        View center = findCenterView();
        int position = center == null ? RecyclerView.NO_POSITION : getPosition(center);
        if (position != mCenterItemPosition) {
            mCenterItemPosition = position;
            for (OnCenterItemSelectionListener listener : mListeners) {
                listener.onCenterItemChanged(position);
            }
        }
    }

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    public interface PostLayoutListener {
        void transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }
}
