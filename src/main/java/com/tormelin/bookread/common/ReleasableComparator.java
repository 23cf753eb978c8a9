/*
 * Extends Comparator with a release() hook that implementors must provide.
 */
package com.tormelin.bookread.common;

import java.util.Comparator;

public interface ReleasableComparator<T> extends Comparator<T> {
	public void release();
}
