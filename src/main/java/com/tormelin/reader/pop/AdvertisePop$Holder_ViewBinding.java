/*
 * Binds the advertisement popup holder's two image views from an inflated layout, and clears them
 * again on unbind. The constructor fills the holder's fields and unbind nulls them.
 */
package com.tormelin.reader.pop;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jr.changduxiaoshuo.R;

public class AdvertisePop$Holder_ViewBinding implements Unbinder {
    private AdvertisePop.Holder holder;

    @UiThread
    public AdvertisePop$Holder_ViewBinding(AdvertisePop.Holder holder, View source) {
        this.holder = holder;
        holder.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        // The close id comes from a different R class than img, so both ids must exist in the same
        // inflated view or the required lookup throws.
        holder.close = Utils.findRequiredViewAsType(source, com.fenberen.pay.base.R.id.close, "field 'close'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdvertisePop.Holder holder = this.holder;
        // A second unbind call fails here, because the first call already set holder to null.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.img = null;
        holder.close = null;
    }
}
