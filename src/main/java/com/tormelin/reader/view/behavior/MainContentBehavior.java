/*
 * Places a content view below the view whose id is header and moves it as that header's
 * translationY changes. a returns true only for that header. b sets the child's y to the header's
 * height minus a share of that height, scaled by how far the header is translated relative to the
 * shelf title offset dimension.
 */
package com.tormelin.reader.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.tormelin.reader.view.source.HeaderScrollingViewBehavior;
import com.jr.changduxiaoshuo.R;

import java.util.List;

public class MainContentBehavior extends HeaderScrollingViewBehavior {

    private Context context;

    public MainContentBehavior() {
        super();
    }

    public MainContentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean a(CoordinatorLayout parent, View child, View dependency) {
        return isHeader(dependency);
    }

    @Override
    public boolean b(CoordinatorLayout parent, View child,
                     View dependency) {
        // Only the two-argument constructor sets context, so otherwise it is taken from the
        // dependency before getTitleOffset reads a resource through it.
        if (context == null) {
            context = dependency.getContext();
        }
        // getExtraOffset is 0, so a header 600 high, translated by 150, with a title offset of 300
        // gives scale 150 / 300 * 600 = 300, and the child's y becomes 300.
        float scale = (dependency.getTranslationY() / getTitleOffset())
                * (dependency.getHeight() - getExtraOffset());
        child.setY(dependency.getHeight() - scale);
        return true;
    }




    private void applyTranslation(CoordinatorLayout parent, View child,
                                  View dependency) {
        child.setTranslationY(-dependency.getTranslationY() /  getTitleOffset() * getScrollRange(dependency));

    }

    @Override
    protected View findFirstDependency(
            List<View> views) {
        final int depLength = views.size();
        for (int index = 0; index < depLength; index++) {
            final View view = views.get(index);
            if (isHeader(view)) {
                return view;
            }
        }
        return null;
    }

    /**
     * For the header the range is its measured height less the extra offset, floored at 0; other
     * views use the inherited range.
     */
    @Override
    protected int getScrollRange(View view) {
        if (isHeader(view)) {
            return Math.max(0, view.getMeasuredHeight()
                    - getExtraOffset());
        }
        return super.getScrollRange(view);
    }

    private int getTitleOffset() {
        return context.getResources().getDimensionPixelOffset(
                R.dimen.shelf_title_offset);
    }

    private boolean isHeader(View v) {
        return (v != null && v.getId() == R.id.header);
    }

    private int getExtraOffset() {
        return 0;
    }
}
