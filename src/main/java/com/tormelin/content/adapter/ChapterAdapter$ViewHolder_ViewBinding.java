/*
 * Binds the fields of a ChapterAdapter.ViewHolder to the views of one inflated chapter row. The
 * constructor looks up each required id inside the source view and stores the view in the holder.
 * ButterKnife's required lookups fail when a view is absent. unbind nulls those fields and the
 * stored target.
 */
package com.tormelin.content.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tormelin.bookread.R;

public class ChapterAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ChapterAdapter.ViewHolder target;

    @UiThread
    public ChapterAdapter$ViewHolder_ViewBinding(ChapterAdapter.ViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
        target.lockType = Utils.findRequiredViewAsType(source, R.id.lock_type, "field 'lockType'", ImageView.class);
        target.lockIcon = Utils.findRequiredViewAsType(source, R.id.lock_icon, "field 'lockIcon'", ImageView.class);
        // selectPoint is fetched as a plain View with no type check, unlike the four typed fields
        // above.
        target.selectPoint = Utils.findRequiredView(source, R.id.select_point, "field 'selectPoint'");
    }

    @CallSuper
    @Override
    public void unbind() {
        ChapterAdapter.ViewHolder target = this.target;
        // After the first unbind the target is null, so a second call throws; each binding can be
        // released once only.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.price = null;
        target.lockType = null;
        target.lockIcon = null;
        target.selectPoint = null;
    }
}
