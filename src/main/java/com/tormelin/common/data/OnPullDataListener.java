/*
 * Receives DataPullover results on its handler thread: onPulled with data, onError otherwise.
 */
package com.tormelin.common.data;

public interface OnPullDataListener<T> {

	public void onPulled(String url, T o, DataPullover.PullFlag pullFlag);

	public void onError(String url, int errCode, DataPullover.PullFlag pullFlag);
	
}
