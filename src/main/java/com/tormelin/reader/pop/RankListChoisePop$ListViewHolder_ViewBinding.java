/*
 * Binds and clears the title and icon views of one rank list row.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RankListChoisePop$ListViewHolder_ViewBinding implements Unbinder {
    private RankListChoisePop.ListViewHolder target;

    /**
     * Both ids come from butterknife.R, matching ListViewHolder's annotations. Each lookup is
     * required and fails if the view is missing or has another type.
     */
    @UiThread
    public RankListChoisePop$ListViewHolder_ViewBinding(RankListChoisePop.ListViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    }

    /**
     * A second call throws, since the first call has already set target to null.
     */
    @Override
    @CallSuper
    public void unbind() {
        RankListChoisePop.ListViewHolder target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.title = null;
            target.icon = null;
        }
    }
}
