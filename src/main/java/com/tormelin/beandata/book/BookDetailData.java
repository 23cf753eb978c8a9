/*
 * Serializable book detail record covering identity and cover, description and category, rating
 * strings, current and latest chapter, original and current full price, author, comment count, a
 * multi-version flag and a nested recommendation block.
 */
package com.tormelin.beandata.book;

import java.io.Serializable;

/**
 * 书籍详情
 */
public class BookDetailData implements Serializable {
    public String bookShareLink;
    public boolean isRecharge;
    public String maskImg;//遮罩

    public long bookId;
    public String cover;
    public String name;
    public String introduce;
    public String category;
    public String prompt;
    public String readNumStr;
    /**
     * Score and star stay strings, so values such as 7.7 or 4.5 pass through without numeric
     * parsing.
     */
    public String score;//枚字符串 7.7
    public String peopleRate;
    public String chapterName;
    public long chapterId;
    public long latestChapterId;
    public long latestChapterIndex;
    public String update;
    public String latestChapter;
    public int fullPriceOrign;
    public int fullPrice;
    public long index;

    public SimilarData hobitList;//精品推荐
    public String author;
    public int commentCount;
    public int isMulti;// 是否多版本0:单版本 1: 多版本
    public String source;
    public String payType;//收费方式

    public String star;//整数若 7 或者4.5
    public String wordCount;// 5.6万文字
}
