/*
 * Binds and releases VipTaskActivity's three view fields, looking each one up by id and type
 * inside a root view. The one-argument constructor searches the window's decor view, so the whole
 * activity layout is covered. unbind clears the fields and the target so the bindings are released
 * once, and a second call throws.
 */
package com.tormelin.reader.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberen.pay.base.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.view.ExpandableHeightGridView;

public class VipTaskActivity_ViewBinding implements Unbinder {

    private VipTaskActivity target;

    @UiThread
    public VipTaskActivity_ViewBinding(VipTaskActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VipTaskActivity_ViewBinding(VipTaskActivity target, View view) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is absent or has
        // another view type, so the layout must contain all three views.
        target.navigationBar = Utils.findRequiredViewAsType(view, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.bookList = Utils.findRequiredViewAsType(view, com.jr.changduxiaoshuo.R.id.book_list, "field 'bookList'", ExpandableHeightGridView.class);
        target.ruleGroup = Utils.findRequiredViewAsType(view, com.jr.changduxiaoshuo.R.id.rules, "field 'ruleGroup'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VipTaskActivity target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.navigationBar = null;
            target.bookList = null;
            target.ruleGroup = null;
        }
    }
}
