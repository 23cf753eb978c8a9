package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds the category page's views. Every lookup is required, so a missing id or wrong view type
 * fails at bind time.
 */
public class StoreClassifyFragment_ViewBinding implements Unbinder {
    private StoreClassifyFragment target;

    @UiThread
    public StoreClassifyFragment_ViewBinding(StoreClassifyFragment target, View source) {
        this.target = target;

        // The quoted field name only appears in the error message for a missing or wrongly typed
        // view.
        target.itemList = Utils.findRequiredViewAsType(source, R.id.item_list, "field 'itemList'", RecyclerView.class);
        target.refreshGroup = Utils.findRequiredViewAsType(source, R.id.refresh_group, "field 'refreshGroup'", SmartRefreshLayout.class);
        target.tab1 = Utils.findRequiredViewAsType(source, R.id.tab_1, "field 'tab1'", TextView.class);
        target.tab2 = Utils.findRequiredViewAsType(source, R.id.tab_2, "field 'tab2'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreClassifyFragment target = this.target;
        // Unbinding twice throws instead of doing nothing, so each binding is released once only.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first means any later unbind hits the guard above.
        this.target = null;

        target.itemList = null;
        target.refreshGroup = null;
        target.tab1 = null;
        target.tab2 = null;
    }
}
