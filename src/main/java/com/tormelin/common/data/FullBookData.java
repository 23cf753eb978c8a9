/*
 * Behaviour-free holder pairing a chapter item and its binary chapter info with book metadata
 * strings (author, name, id, cover, needed coin) and a chapter index.
 */
package com.tormelin.common.data;

import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.chapter.model.ChapterItem;
import com.tormelin.content.response.ContentResponse;

public class FullBookData  { 
	public ChapterItem readChapter;
	public ContentResponse.PandaChapterInfoForBinary chapter;
	public OnlineHanderObject object;
	public String author;
    public String bookName;
    public String BookId;
    public String cover;
    public String needCoin;
    public int chapterIndex;  
}
