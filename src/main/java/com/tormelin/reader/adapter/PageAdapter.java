/*
 * Splits a flat item list into pages of pageSize items for a ViewPager and hands each page's slice
 * to the subclass hooks createPageView and bindPageView. In loop mode getCount repeats the real
 * pages MAX_LOOP_COUNT times, and getPageItems maps any position back with a modulo. Page views
 * move between instantiateItem and destroyItem through the recycledViews queue unless recycling is
 * disabled. setPrimaryItem records the current page, which drives the transform offset and
 * isPrimary. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds
 * all pages.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public abstract class PageAdapter<D> extends PagerAdapter {
    public static final int MAX_LOOP_COUNT = 9999;
    protected PageBinder<D> binder;
    protected boolean enableTransform = true;
    private boolean recycleDisabled = false;
    protected int primaryPosition = -1;
    List<D> items = new ArrayList<>();
    int pageSize = 1;
    Queue<View> recycledViews = new ArrayDeque<>();
    protected boolean loop = false;

    @Override
    public int getCount() {
        int pageCount = getPageCount();
        // Loop mode multiplies the real page count, so 3 pages become 29997 positions, and
        // getPageItems wraps each one back to a real page.
        return loop ? pageCount * MAX_LOOP_COUNT : pageCount;
    }

    /**
     * 页面总数
     */
    public int getPageCount() {
        // Ceiling division: 7 items with pageSize 3 gives (7 + 2) / 3 = 3 pages, and an empty list
        // gives 0.
        return (items.size() + pageSize - 1) / pageSize;
    }

    public void setLoop(boolean loopMode) {
        this.loop = loopMode;
        // getCount changes with the mode, so the pager must be told to recount.
        notifyDataSetChanged();
    }

    public boolean isLoop() {
        return loop;
    }

    public void setRecycleDisabled(boolean isRecycleDisabled) {
        this.recycleDisabled = isRecycleDisabled;
    }

    public void setPageSize(int size) {
        // Zero or negative sizes are clamped to 1 item per page.
        if (size <= 0) {
            size = 1;
        }
        if (pageSize != size) {
            // The pool is emptied whenever the size actually changes, so views created under the
            // old size are not handed out again.
            recycledViews.clear();
        }
        pageSize = size;
    }

    /**
     * One list is shared by every getPageItems call and is cleared on each call, so callers must
     * not keep the returned list past the current bind.
     */
    List<D> pageItems = new ArrayList<>();

    public List<D> getPageItems(int pos) {
        // in loop mode the position wraps around the real pages
        if (loop) {
            // With 3 real pages, position 7 maps to 7 % 3 = 1.
            pos = pos % getPageCount();
        }
        pageItems.clear();
        int count = items.size();
        // Page pos covers indexes pos*pageSize up to (pos+1)*pageSize - 1, and a short last page
        // stops at the list end: 7 items, size 3, page 2 yields only index 6.
        for (int i = pos * pageSize; i < (pos + 1) * pageSize; i++) {
            if (i < count) {
                pageItems.add(items.get(i));
            }
        }
        return pageItems;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // A pooled view is reused unless recycling is disabled, and a new one is created only when
        // the pool is empty or skipped.
        if (!recycleDisabled) {
            view = recycledViews.poll();
        }
        if (view == null) {
            view = createPageView(container.getContext());
        }

        // The transform runs only if the subclass also implements PageTransformer. Its offset is
        // relative to the primary page, so with primary 4, position 5 gets 1, and it is 0 before
        // any primary has been set.
        if (enableTransform && this instanceof ViewPager.PageTransformer) {
            try {
                ((ViewPager.PageTransformer) this).transformPage(view, primaryPosition == -1 ? 0 : position - primaryPosition);
            } catch (Throwable t) {
                // Any error from the transform is printed and swallowed, so the page is still
                // bound and added.
                t.printStackTrace();
            }
        }

        // The bound list is the shared pageItems list, which is refilled on the next call.
        bindPageView(view, getPageItems(position), position);

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on a data change, which
        // sends the old views back to the pool through destroyItem.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View pageView = (View) object;
        container.removeView(pageView);
        // Removed views go back to the pool for the next instantiateItem, unless recycling is
        // disabled.
        if (!recycleDisabled) {
            recycledViews.add(pageView);
        }
    }

    public void setItems(List<D> items) {
        // A null list is ignored and leaves the current items in place. Otherwise the elements are
        // copied into this adapter's own list.
        if (null != items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // This stays -1 until the pager first reports a primary page.
        primaryPosition = position;
    }

    protected int getPageSize() {
        return pageSize;
    }

    public void setBinder(PageBinder<D> binder) {
        this.binder = binder;
    }

    protected abstract View createPageView(Context context);

    protected abstract void bindPageView(View pageView, List<D> data, int pagePosition);

    protected boolean isPrimary(int position) {
        return position == primaryPosition;
    }

    public void setEnableTransform(boolean enable) {
        enableTransform = enable;
    }

    /**
     * Set through setBinder and held in the protected binder field.
     */
    public interface PageBinder<D> {
        void onItemClick(View pageView, D data);
    }
}
