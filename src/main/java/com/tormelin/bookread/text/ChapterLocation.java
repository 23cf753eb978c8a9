/*
 * Value holder for a chapter's path, real path, name, index, offset and actual offset, all public
 * and mutable.
 */
package com.tormelin.bookread.text;

/**
 * 
 * book location and its local path
 */
public class ChapterLocation {
	public int chapterIndex;
	public long offset;
    public String path = null;
    public String chapterName = null;
    public String realPath = null;
    public long actualOffset = 0;
    
    public ChapterLocation (String path, long offset, String chapterName,
    		String realPath, int chapterIndex, long actualOffset) {
    	this.path = path;
    	this.offset = offset;
    	this.chapterName = chapterName;
		this.realPath = realPath;
		this.chapterIndex = chapterIndex;
		this.actualOffset = actualOffset;
    }

	/**
	 * With this constructor actualOffset keeps its default of 0.
	 */
	public ChapterLocation (String path, long offset, String chapterName,
							String realPath, int chapterIndex) {
		this.path = path;
		this.chapterName = chapterName;
		this.realPath = realPath;
		this.chapterIndex = chapterIndex;
		this.offset = offset;
	}
}
