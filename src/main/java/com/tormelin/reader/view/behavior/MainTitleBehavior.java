/*
 * Slides and fades a title view with the header: a accepts only the view whose id is header, and b
 * derives a ratio from the header's translation over the header offset dimension.
 */
package com.tormelin.reader.view.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.jr.changduxiaoshuo.R;

public class MainTitleBehavior extends
        CoordinatorLayout.b<View> {

    private Context context;

    public MainTitleBehavior() {
        super();
    }

    public MainTitleBehavior(Context context, AttributeSet attrs) {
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
        // A header at -150 with an offset of -300 gives ratio 0.5, so with a title height of 100
        // the title sits at y -50 at half opacity; at the offset it reaches y 0, fully opaque, and
        // at translation 0 it reaches y -100, transparent.
        float scale = (dependency.getTranslationY() / getHeaderOffset());
        child.setY(-(1-scale) * getTitleHeight());
        child.setAlpha(scale);
        return true;
    }

    private int getTitleHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.shelf_title_height);

    }
    private int getHeaderOffset() {
        return context.getResources().getDimensionPixelOffset(
                R.dimen.shelf_title_header_offset);
    }

    private boolean isHeader(View v) {
        return (v != null && v.getId() == R.id.header);
    }

}
