/*
 * Binds the shelf fragment's view fields to views looked up by id under a given root view, and
 * clears them again on unbind. The constructor fills every field at once, and the layout must
 * contain each id. unbind() hands the fragment back to a null state and may be called only once
 * per binding.
 */
package com.tormelin.reader.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

/**
 * Each instance holds one fragment until unbind() runs. After that, the instance is spent and
 * cannot be used to bind again.
 */
public class ShelfFragment_ViewBinding implements Unbinder {
    private ShelfFragment target;

    @UiThread
    public ShelfFragment_ViewBinding(ShelfFragment target, View source) {
        this.target = target;

        // ButterKnife's findRequiredView* helpers throw IllegalStateException when the id is
        // missing from source. The typed variant also checks that the view is of the given class.
        // The quoted string names the field in that error message.
        target.shelfListView = Utils.findRequiredViewAsType(source, R.id.my_list, "field 'shelfListView'", RecyclerView.class);
        target.managerBtnBlack = Utils.findRequiredViewAsType(source, R.id.manager_btn_black, "field 'managerBtnBlack'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
        // These fields are bound as plain View, so no cast is applied to them.
        target.shelfNoData = Utils.findRequiredView(source, R.id.shelf_no_data, "field 'shelfNoData'");
        target.toStoreView = Utils.findRequiredView(source, R.id.to_store_view, "field 'toStoreView'");
        target.readTimeWeek = Utils.findRequiredViewAsType(source, R.id.read_time_week, "field 'readTimeWeek'", TextView.class);
        target.shelfSign = Utils.findRequiredViewAsType(source, R.id.shelf_sign, "field 'shelfSign'", ImageView.class);
        target.shelfCreit = Utils.findRequiredViewAsType(source, R.id.shelf_creit, "field 'shelfCreit'", ImageView.class);
        target.unreadPoint = Utils.findRequiredViewAsType(source, R.id.unread_point, "field 'unreadPoint'", ImageView.class);
        target.shelfMenu = Utils.findRequiredView(source, R.id.shelf_menu, "field 'shelfMenu'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ShelfFragment target = this.target;
        // A null target means unbind() already ran, so a second call fails here rather than
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so the binding no longer holds
        // the fragment even though the fields below are still being nulled.
        this.target = null;

        target.shelfListView = null;
        target.managerBtnBlack = null;
        target.title = null;
        target.shelfNoData = null;
        target.toStoreView = null;
        target.readTimeWeek = null;
        target.shelfSign = null;
        target.shelfCreit = null;
        target.unreadPoint = null;
        target.shelfMenu = null;
    }
}
