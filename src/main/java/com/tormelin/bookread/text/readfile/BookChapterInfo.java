/*
 * Holds a chapter's file path, book id, URL, index and name, and derives the name from the file
 * path when none is given.
 */
package com.tormelin.bookread.text.readfile;

import android.text.TextUtils;

import com.tormelin.bookread.text.adread.AdReadInfo;
import com.tormelin.bookread.util.UiUtils;

import java.io.Serializable;

/**
 * Chapter metadata holder.
 */
public class BookChapterInfo implements Serializable {

	public String filePath;
	private String chapterId;
	public String chapterUrl;
	public String bookId;
	public String chapterName;
	public int chapterIndex;
	public AdReadInfo chapterAdvertiseInfo;

	public BookChapterInfo(String filePath, String bookId, String chapterUrl, int chapterIndex, String chapterName) {
		this.filePath = filePath;
		this.bookId = bookId;
		this.chapterUrl = chapterUrl;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;

		// With no name, takes the file name between the last '/' and the last '.', trims it and
		// passes it through UiUtils.stripLeadingDigits. For example, "/books/12 Intro.txt" yields
		// "12 Intro" before that call. Any failure, such as a null path, is swallowed and the name
		// stays empty.
		if (TextUtils.isEmpty(chapterName)) {
            try {
                int startIndex = filePath.lastIndexOf('/') + 1;
                int endIndex = filePath.lastIndexOf(".");
                if (endIndex == -1) {
                    endIndex = filePath.length();
                }
				this.chapterName = UiUtils.stripLeadingDigits(filePath.substring(startIndex, endIndex).trim());
			} catch (Throwable throwable) {
			}
		}
		prepareAdvertiseInfo(bookId, getChapterId());
	}

	private void prepareAdvertiseInfo(String bookId, String chapterId) {
		
	}
	/**
	 * Ad info is prepared again only while none is set.
	 */
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
		if (chapterAdvertiseInfo == null) {
			prepareAdvertiseInfo(bookId, chapterId);
		}
	}
	public String getChapterId() {
		return chapterId;
	}
}
