/*
 * Binds StoreFragment's tab strip, pager, search entry and sex icon from the given root view, and
 * nulls them on unbind. Each lookup fails with an exception if the id is missing or the view has
 * the wrong type. unbind() may run only once.
 */
package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.reader.view.PagingViewPager;
import com.jr.changduxiaoshuo.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class StoreFragment_ViewBinding implements Unbinder {
    private StoreFragment target;

    @UiThread
    public StoreFragment_ViewBinding(StoreFragment target, View source) {
        this.target = target;

        // The pager must be the custom PagingViewPager, because the fragment calls
        // setPagingEnabled on it.
        target.storeTab = Utils.findRequiredViewAsType(source, R.id.store_tab, "field 'storeTab'", MagicIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", PagingViewPager.class);
        target.searchView = Utils.findRequiredView(source, R.id.to_search, "field 'searchView'");
        target.sexChange = Utils.findRequiredViewAsType(source, R.id.sex_change, "field 'sexChange'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StoreFragment target = this.target;
        // A second unbind() throws rather than clearing an already released binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.storeTab = null;
        target.viewPager = null;
        target.searchView = null;
        target.sexChange = null;
    }
}
