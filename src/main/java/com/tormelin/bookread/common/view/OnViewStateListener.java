package com.tormelin.bookread.common.view;

import android.view.View;

/**
 * @ClassName: OnViewStateListener 
 * @Description: 观察View状态变化
 */
public interface OnViewStateListener {	
	/**
	 * @param isVisible
	 */
	void onStateChanged(View v, boolean isVisible);
}
