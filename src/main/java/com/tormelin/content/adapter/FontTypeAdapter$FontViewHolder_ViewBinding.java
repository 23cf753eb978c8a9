/*
 * Binds the four fields of a FontTypeAdapter.FontViewHolder to the typed views found by id in one
 * inflated font row. unbind nulls the fields and the stored target. The required lookups fail when
 * a view is absent or of another type.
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

public class FontTypeAdapter$FontViewHolder_ViewBinding implements Unbinder {
    private FontTypeAdapter.FontViewHolder target;

    @UiThread
    public FontTypeAdapter$FontViewHolder_ViewBinding(FontTypeAdapter.FontViewHolder target, View source) {
        this.target = target;

        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.sel = Utils.findRequiredViewAsType(source, R.id.sel, "field 'sel'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FontTypeAdapter.FontViewHolder target = this.target;
        // A second unbind finds target null and throws, so each binding is released once only.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.img = null;
        target.download = null;
        target.title = null;
        target.sel = null;
    }
}
