/*
 * Serializable snapshot of one rendered chapter view. It holds the book and chapter identity, the
 * per-page draw helpers and the header display info, so pages can be redrawn later from the stored
 * data. Fields are filled through the full constructor or the setters, and release empties them
 * all.
 */
package com.tormelin.bookread.text.localviewcache;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalViewCache implements Serializable {

	private static final long serialVersionUID = 1L;

	public LocalViewCache() {

	}

	private String path;
	private String bookID;
	private String url;
	private int chapterIndex;
	private String chapterName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Stores the argument into url despite the parameter being named path.
	 */
	public void setUrl(String path) {
		this.url = path;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * A null or empty chapter name becomes the placeholder "Loading", so the name is non-null
	 * after this constructor, whereas the no-arg constructor leaves it null.
	 */
	public LocalViewCache(String path, String bookID, String url, int chapterIndex, String chapterName) {
		this.path = path;
		this.bookID = bookID;
		this.url = url;
		this.chapterIndex = chapterIndex;
		if (TextUtils.isEmpty(chapterName)) {
			this.chapterName = "Loading";
		} else {
			this.chapterName = chapterName;
		}

	}

	private ArrayList<SerPageDrawHelper> pageDrawHelpers;

	public ArrayList<SerPageDrawHelper> getPageDrawHelpers() {
		return pageDrawHelpers;
	}

	public void setPageDrawHelpers(ArrayList<SerPageDrawHelper> pageDrawHelpers) {
		this.pageDrawHelpers = pageDrawHelpers;
	}

	private SerDisplayInfoHelper serDisplayInfoHelper;

	public SerDisplayInfoHelper getSerDisplayInfoHelper() {
		return serDisplayInfoHelper;
	}

	public void setSerDisplayInfoHelper(SerDisplayInfoHelper serDisplayInfoHelper) {
		this.serDisplayInfoHelper = serDisplayInfoHelper;
	}

	/**
	 * Drops every reference and resets the index to 0 so the held helpers can be collected;
	 * afterwards the object getters return null or 0 until the fields are set again.
	 */
	public void release() {
		path = null;
		bookID = null;
		url = null;
		chapterName = null;
		pageDrawHelpers = null;
		serDisplayInfoHelper = null;
		chapterIndex = 0;
	}
}
