/*
 * Connects a FullBookPopupWindow.FullViewHolder to an inflated layout. It assigns nine view fields
 * by id and routes clicks on the recharge and confirm_buy views to the holder's onViewClicked.
 * unbind may run only once; it nulls those fields and detaches both listeners.
 */
package com.tormelin.content.popupwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class FullBookPopupWindow$FullViewHolder_ViewBinding implements Unbinder {
    private FullBookPopupWindow.FullViewHolder target;

    /**
     * Both views are kept here only so that unbind can remove their listeners.
     */
    private View rechargeView;

    private View confirmBuyView;

    @UiThread
    public FullBookPopupWindow$FullViewHolder_ViewBinding(final FullBookPopupWindow.FullViewHolder target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException naming the field if the id is missing
        // or the view has the wrong type.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.recharge, "field 'recharge' and method 'onViewClicked'");
        target.recharge = Utils.castView(view, R.id.recharge, "field 'recharge'", TextView.class);
        rechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
        target.needMoney = Utils.findRequiredViewAsType(source, R.id.need_money, "field 'needMoney'", TextView.class);
        target.buyTip = Utils.findRequiredViewAsType(source, R.id.buy_tip, "field 'buyTip'", TextView.class);
        target.bookName = Utils.findRequiredViewAsType(source, R.id.book_name, "field 'bookName'", TextView.class);
        target.accountMoney = Utils.findRequiredViewAsType(source, R.id.account_money, "field 'accountMoney'", TextView.class);
        target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
        // confirm_buy has no holder field; it is looked up only to attach the click handler, and
        // confirmBuyView is the only reference kept to it.
        view = Utils.findRequiredView(source, R.id.confirm_buy, "method 'onViewClicked'");
        confirmBuyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FullBookPopupWindow.FullViewHolder target = this.target;
        // target is nulled next, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.recharge = null;
        target.cover = null;
        target.money = null;
        target.needMoney = null;
        target.buyTip = null;
        target.bookName = null;
        target.accountMoney = null;
        target.author = null;

        // Detaching the listeners drops the anonymous listeners' captured reference to target.
        rechargeView.setOnClickListener(null);
        rechargeView = null;
        confirmBuyView.setOnClickListener(null);
        confirmBuyView = null;
    }
}
