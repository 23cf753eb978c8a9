package com.tormelin.bookread.text.readfile;

import android.text.TextUtils;

import com.tormelin.bookread.html.ChapterContent;
import com.tormelin.bookread.html.CharsetUtils;
import com.tormelin.bookread.html.HtmlTag;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PreviewFileHelper;

import java.io.File;

/**
 * Chapter entry whose local content flags are read from the file system once, at construction;
 * files created later are not seen.
 */
public class ChapterItem extends CharsetUtils implements ChapterInfoProvider {
	
	BookChapterInfo chapterInfo;
	private String path;
	private boolean hasBookFile = false;
	private boolean hasCacheFile = false;
	public ChapterItem(String filename, long length, String pTitle, String bookId,
			int order, String pVolumeid) {
		super(filename, length);
		this.path = filename;
		chapterInfo = new BookChapterInfo(filename, bookId, pTitle, order, pVolumeid);
		hasBookFile = new File(PreviewFileHelper.toInfoFileName(path)).exists();
		hasCacheFile = new File(PreviewFileHelper.toPurchaseFileName(path)).exists();
	}
	@Override
	public BookChapterInfo getChapterInfo() {
		return chapterInfo;
	}
	
	public void setChapterId(String bookidFromTag){
		chapterInfo.setChapterId(bookidFromTag);
	}
	
	@Override
	public boolean isNetChapter() {
		return chapterInfo != null && !TextUtils.isEmpty(chapterInfo.bookId);
	}
	@Override
	public boolean hasLocalContent() {
		// Local content counts only for net chapters, meaning a non-empty bookId, that have an
		// info file or a purchase file.
		return chapterInfo != null && !TextUtils.isEmpty(chapterInfo.bookId) && (hasBookFile || hasCacheFile);
	}

	/** An online chapter whose text is not on disk yet. */
	public boolean isDownloading() {
		return isNetChapter() && !new File(getFilePath()).exists();
	}

	public boolean isListening() {
		return ReadSettings.getInstance().isListening();
	}

	/** Online chapters can be scored at their end. */
	public boolean isScoreEnabled() {
		return isNetChapter();
	}

	public boolean isLongPressDisabled() {
		return false;
	}

	public boolean isNoteDisabled() {
		return false;
	}

	/** Whether the chapter is drawn as one custom page (a paywall) rather than text: a preview with its pay info. */
	public boolean hasCustomPage() {
		return hasLocalContent();
	}

	@Override
	public long getChapterIndex() {
		return chapterInfo == null ? 0 : chapterInfo.chapterIndex;
	}

	/** Set once a preview's paywall block has been read; seeking back reads it again. */
	private boolean payBlockRead = false;

	/** Set once a chapter's score block has been read; seeking back reads it again. */
	private boolean scoreBlockRead = false;

	/** A preview's lines, then its paywall as one last block (status 4, a PayChapterPage); a chapter that can be scored ends with its score block (status 6, a ScorePage). */
	@Override
	public ChapterContent getChapterContent() {
		ChapterContent content = super.getChapterContent();
		if (content == null && hasCustomPage() && !payBlockRead) {
			payBlockRead = true;
			content = new ChapterContent();
			content.setOffset(getLocation());
			content.setText(TextUtils.isEmpty(getChapterName()) ? path : getChapterName());
			content.setStatus(4);
		} else if (content == null && !hasCustomPage() && isScoreEnabled() && !scoreBlockRead) {
			scoreBlockRead = true;
			content = new ChapterContent();
			content.setOffset(getLocation());
			// no words to lay out or read aloud: the record separator the listening skips
			content.setText(String.valueOf(HtmlTag.RECORD_SEPARATOR));
			content.setStatus(6);
		}
		return content;
	}

	@Override
	public void seekTo(int position, boolean reset) {
		payBlockRead = false;
		scoreBlockRead = false;
		super.seekTo(position, reset);
	}

	@Override
	public void seek(long position, boolean flag) throws java.io.IOException {
		payBlockRead = false;
		// a seek back reads it again; one to where the reader stands, past the block a page ended with or carries on, does not
		scoreBlockRead = scoreBlockRead && position >= getLocation();
		super.seek(position, flag);
	}

	@Override
	public String getChapterName() {
		return chapterInfo == null ? null : chapterInfo.chapterName;
	}
}
