/*
 * Serializable record for one bookshelf entry that holds a book's display data, chapter counts and
 * reading progress as public fields, with no behavior of its own.
 */
package com.tormelin.beandata.shelf;

import java.io.Serializable;

/**
 * <p>
 * 描述:书架字段对象
 */
public class BookShelfData implements Serializable{
    public boolean isAddType;// 是否为添加书型
    public String Cover;
    public int Type;//  0的时候是 书籍
    public String Name;
    /**
     * Kept separately from totalChapterNum, and nothing in this class relates the two counts.
     */
    public int NewChapterNum;
    public int totalChapterNum;
    public String ChapterId;
    public String readSchedule;
    public String bookFullText;
    public boolean IsRecom;//是否是推荐
    public String BookId;
    public int Index;
    public String updateChapterName;
    public String authorName;
    public boolean isPush;
    public String readNumClient;
    public String readNumText;
    public Object readHistory; // 手机新书书架用
}
