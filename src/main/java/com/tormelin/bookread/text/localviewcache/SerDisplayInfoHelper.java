/*
 * Serializable copy of the reading header's display state: battery level, book and chapter names,
 * file size, title layout arrays and header geometry, so a cached page can repaint its header
 * later. The copying constructor snapshots these values from a ReadHeaderPainter at the moment of
 * the call; the no-arg constructor leaves everything for the setters. Both name getters substitute
 * "Loading" for a null or empty value and keep it in the field.
 */
package com.tormelin.bookread.text.localviewcache;

import android.text.TextUtils;

import com.tormelin.bookread.text.textpanel.ReadHeaderPainter;

import java.io.Serializable;

public class SerDisplayInfoHelper implements Serializable {

	public SerDisplayInfoHelper() {

	}

	/**
	 * Reads each value from the painter once, so later changes to the painter are not reflected
	 * here. The three float arrays are assigned directly, with no copy made in this constructor.
	 * titleLineHeight is not taken from the painter and stays 0 until setTitleLineHeight is
	 * called.
	 */
	public SerDisplayInfoHelper(ReadHeaderPainter readHeaderPainter) {
		this.battery = readHeaderPainter.getBattery();
		this.mChapterName = readHeaderPainter.getChapterName();
		this.bookName = readHeaderPainter.getBookNameAlt();
		this.fileTotalSize = readHeaderPainter.getTotalSize();
		this.titleParagraphHeight = readHeaderPainter.getParagraphHeight();
		this.isRotate = readHeaderPainter.isRotate();
		this.chapterTitleLineCountMax = readHeaderPainter.getTitleLineMax();
		this.mChapterTitle = readHeaderPainter.getChapterTitle();
		this.chapterTitlePosition = readHeaderPainter.getTitlePositions();
		this.chapterTitlePositionHeadBg = readHeaderPainter.getTitleHeadBg();
		this.chapterTitlePositionHead = readHeaderPainter.getTitleHeadPos();
		this.mScreenWidth = readHeaderPainter.getScreenWidth();
		this.mHeadHeight = readHeaderPainter.getHeadHeight();
	}

	private static final long serialVersionUID = 1L;
	private float battery;
	private String mChapterName;
	private String bookName;
	private long fileTotalSize;
	private float titleParagraphHeight;
	private boolean isRotate = false;
	private int chapterTitleLineCountMax;
	private String mChapterTitle;
	private int mScreenWidth;
	/**
	 * These three arrays come from the painter's title position getters; their layout is whatever
	 * the painter defines.
	 */
	private float[] chapterTitlePositionHead;
	private float[] chapterTitlePositionHeadBg;
	private float[] chapterTitlePosition;
	private float mHeadHeight;
	/**
	 * Only set through setTitleLineHeight; defaults to 0.
	 */
	private float titleLineHeight;

	public float getBattery() {
		return battery;
	}

	public void setBattery(float battery) {
		this.battery = battery;
	}

	public String getChapterName() {
		// Lazily replaces a null or empty name with "Loading" and writes it back, so after the
		// first call the field itself holds the placeholder until setChapterName overwrites it.
		if (TextUtils.isEmpty(mChapterName)) {
			mChapterName = "Loading";
		}
		return mChapterName;
	}

	public void setChapterName(String chapterName) {
		this.mChapterName = chapterName;
	}

	public String getBookName() {
		// Same lazy placeholder rule as getChapterName.
		if (TextUtils.isEmpty(bookName)) {
			bookName = "Loading";
		}
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setTotalSize(long totalSize) {
		this.fileTotalSize = totalSize;
	}

	public long getTotalSize() {
		return fileTotalSize;
	}

	public float getTitleParagraphHeight() {
		return titleParagraphHeight;
	}

	public void setTitleParagraphHeight(float titleParagraphHeight) {
		this.titleParagraphHeight = titleParagraphHeight;
	}

	public boolean isRotate() {
		return isRotate;
	}

	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}

	public int getChapterTitleLineCountMax() {
		return chapterTitleLineCountMax;
	}

	public void setChapterTitleLineCountMax(int chapterTitleLineCountMax) {
		this.chapterTitleLineCountMax = chapterTitleLineCountMax;
	}

	public String getmChapterTitle() {
		return mChapterTitle;
	}

	public void setmChapterTitle(String mChapterTitle) {
		this.mChapterTitle = mChapterTitle;
	}

	public float[] getChapterTitlePositionHead() {
		return chapterTitlePositionHead;
	}

	public void setChapterTitlePositionHead(float[] chapterTitlePositionHead) {
		this.chapterTitlePositionHead = chapterTitlePositionHead;
	}

	public float[] getChapterTitlePositionHeadBg() {
		return chapterTitlePositionHeadBg;
	}

	public void setChapterTitlePositionHeadBg(float[] chapterTitlePositionHeadBg) {
		this.chapterTitlePositionHeadBg = chapterTitlePositionHeadBg;
	}

	public float[] getChapterTitlePosition() {
		return chapterTitlePosition;
	}

	public void setChapterTitlePosition(float[] chapterTitlePosition) {
		this.chapterTitlePosition = chapterTitlePosition;
	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public float getmHeadHeight() {
		return mHeadHeight;
	}

	public void setmHeadHeight(float mHeadHeight) {
		this.mHeadHeight = mHeadHeight;
	}

	public float getTitleLineHeight() {
		return titleLineHeight;
	}

	public void setTitleLineHeight(float titleLineHeight) {
		this.titleLineHeight = titleLineHeight;
	}

}
