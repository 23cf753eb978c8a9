/*
 * Mutable record of a reading position made of an index, an offset and an actual offset, all
 * starting at 0; toString prints the three in one line.
 */
package com.tormelin.bookread.text;

/**
 * 阅读位置记录
 */
public class ReadPosition {
	private long offset;
	private long actualOffset;
	private int index;

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getActualOffset() {
		return actualOffset;
	}

	public void setActualOffset(long actualOffset) {
		this.actualOffset = actualOffset;
	}

	public String toString() {
		return "index: " + this.index + ", offset: " + this.offset
				+ ", actualOffset: " + this.actualOffset;
	}
}
