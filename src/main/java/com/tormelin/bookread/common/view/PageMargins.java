/*
 * A mutable holder for four int page margins that the constructor sets together.
 */
package com.tormelin.bookread.common.view;

public class PageMargins {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public PageMargins(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
