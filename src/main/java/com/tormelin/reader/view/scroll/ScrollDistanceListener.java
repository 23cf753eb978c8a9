/*
 * Estimates how many pixels an AbsListView has scrolled and passes the figure to a callback.
 * onScroll caches the height and top of the first visible child for positions below cacheLimit.
 * getScrollDistance then sums the cached heights of earlier positions and subtracts the current
 * row's top.
 */
package com.tormelin.reader.view.scroll;

import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

public class ScrollDistanceListener implements AbsListView.OnScrollListener {

    public interface OnDistanceListener {
        void onDistance(int distance);
    }

    class ItemInfo {
        int height = 0;
        int top = 0;
    }

    private OnDistanceListener callback;

    public void setCallback(OnDistanceListener callback) {
        this.callback = callback;
    }

    /**
     * Keyed by adapter position; entries are overwritten but never removed, and positions not yet
     * seen add nothing to the sum.
     */
    private SparseArray itemInfos = new SparseArray(0);

    private int firstVisible = 0;
    private int cacheLimit = 10;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        firstVisible = firstVisibleItem;
        View itemView = view.getChildAt(0);
        // Any exception while measuring or in the callback is printed and swallowed.
        try {
            // At position cacheLimit and beyond, nothing is cached and no distance is reported.
            if (cacheLimit > firstVisibleItem) {

                if (itemView != null) {
                    ItemInfo item = (ItemInfo) itemInfos.get(firstVisibleItem);
                    if (item == null) {
                        item = new ItemInfo();
                    }
                    item.height = itemView.getHeight();
                    item.top = itemView.getTop();
                    itemInfos.append(firstVisibleItem, item);
                }

                if (callback != null) {
                    int distance = getScrollDistance();
                    callback.onDistance(distance);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * With rows 0 and 1 cached at heights 100 and 120, and row 2 first visible at top -30, the
     * result is 220 - (-30) = 250.
     */
    private int getScrollDistance() {
        int distance = 0;
        for (int i = 0; i < firstVisible; i++) {
            ItemInfo item = (ItemInfo) itemInfos.get(i);
            if (item != null) {
                distance += item.height;
            }
        }
        ItemInfo item = (ItemInfo) this.itemInfos.get(firstVisible);
        if (item == null) {
            item = new ItemInfo();
        }
        distance -= item.top;
        return distance;
    }
}
