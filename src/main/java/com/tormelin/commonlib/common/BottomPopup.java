/*
 * Base for bottom-anchored popups: it supplies Gravity.BOTTOM and the down_up_popupwindow
 * animation style to AbsPopupWindow, while subclasses still build the view and its PopupHolder.
 */
package com.tormelin.commonlib.common;

import android.content.Context;
import android.view.Gravity;

import com.tormelin.commonlib.R;

public abstract class BottomPopup<VH extends BottomPopup.PopupHolder> extends AbsPopupWindow<VH> {

	@Override
	public int getAnimationStyle() {
		return R.style.down_up_popupwindow;
	}

    public interface PopupHolder extends AbsPopupWindow.ViewHolder {

    }

	public BottomPopup(Context context) {
		super(context);

	}

	@Override
	protected int getGravity() {
		return Gravity.BOTTOM;
	}
}
