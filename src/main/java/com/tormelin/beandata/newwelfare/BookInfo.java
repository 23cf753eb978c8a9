/*
 * Book record holding author, book, chapter, category and site ids as ints, a shelf flag, and
 * cover, read link, completion and word-count texts.
 */
package com.tormelin.beandata.newwelfare;

public class BookInfo {
    public int authorId;
    public String authorName;
    public int bookId;
    public String bookName;
    public String cName;//小说分类
    public int chapterId;
    public int cid;//小说分类id
    public String fullStat;//完结状态
    public String imgLocalSrc;//封面
    public String introduce;
    public boolean isInBookShelf;
    public String pushToShelf;
    public String readUrl;
    public int siteId;
    public String sumCount;//小说字数（总字数）
}
