/*
 * Binds NikeNameActivity's navigation bar, name box and clear button, and sends clicks on the
 * clear button to onViewClicked. unbind nulls these fields and removes the listener; it may run
 * once, and a second call throws IllegalStateException.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;

public class NikeNameActivity_ViewBinding implements Unbinder {
    private NikeNameActivity target;

    private View removeView;

    @UiThread
    public NikeNameActivity_ViewBinding(NikeNameActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must be
        // set first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NikeNameActivity_ViewBinding(final NikeNameActivity target, View source) {
        this.target = target;

        View view;
        // The imported R belongs to another package, so the unqualified R.id.navigationBar
        // resolves there, while the other ids are qualified with the app's own R.
        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.nikeName = Utils.findRequiredViewAsType(source, com.jr.changduxiaoshuo.R.id.nike_name, "field 'nikeName'", EditText.class);
        view = Utils.findRequiredView(source, com.jr.changduxiaoshuo.R.id.remove, "field 'remove' and method 'onViewClicked'");
        target.remove = Utils.castView(view, com.jr.changduxiaoshuo.R.id.remove, "field 'remove'", TextView.class);
        removeView = view;
        // Debounced, so rapid repeated taps on remove clear the box once; the view argument is
        // ignored because onViewClicked takes none.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NikeNameActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.navigationBar = null;
        target.nikeName = null;
        target.remove = null;

        // Detaching the listener drops the anonymous class that captures the activity.
        removeView.setOnClickListener(null);
        removeView = null;
    }
}
