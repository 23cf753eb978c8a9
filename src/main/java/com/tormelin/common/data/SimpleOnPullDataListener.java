/*
 * Abstract listener base that keeps the query mode given to its constructor and returns it from
 * getQueryMode.
 */
package com.tormelin.common.data;

public abstract class SimpleOnPullDataListener<T> implements OnPullDataListener<T> {
	public static final int QUERY_MODE_INIT = 0;// 初始状态

	public static final int QUERY_MODE_REFRESH = 1;// 刷新状态

	public static final int QUERY_MODE_LOAD_MORE = 2;// 加载更多状态

	private int queryMode;

	public SimpleOnPullDataListener(int actionType) {
		// Any int is stored; nothing limits it to the three modes.
		this.queryMode = actionType;
	}

	public int getQueryMode() {
		return queryMode;
	}
}
