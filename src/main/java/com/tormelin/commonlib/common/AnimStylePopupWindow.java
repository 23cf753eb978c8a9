/*
 * Popup base that fixes the animation style to R.anim.popup_enter and leaves the content view and
 * view holder to subclasses. The style is read inside the AbsPopupWindow constructor.
 */
package com.tormelin.commonlib.common;

import android.content.Context;

import com.tormelin.commonlib.R;

public abstract class AnimStylePopupWindow<V extends AbsPopupWindow.ViewHolder> extends AbsPopupWindow<V> {

    public AnimStylePopupWindow(Context context) {
        super(context);
    }

    @Override
    public int getAnimationStyle() {
        return R.anim.popup_enter;
    }
}
