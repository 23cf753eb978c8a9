/*
 * bookId is a long but isFull is a string, so compare isFull as text; the rest are names, links
 * and messages.
 */
package com.tormelin.beandata.readend;

import java.io.Serializable;

/**
 * A book recommended on the end page.
 */
public class Response_40026_BookInfo implements Serializable {
    public long bookId;
    public String bookName;
    public String authorName;
    public String imgUrl;
    public String introduce;
    public String isFull;
    public String extMsg;
    public String chapterName;
    public String firstChapterUrl;
    public String readOnlineHref;
}
