/*
 * Serializable search hit holding a long book id, name, cover, author, intro, status, score and
 * read count.
 */
package com.tormelin.beandata.search;

import java.io.Serializable;

public class SearchBookData implements Serializable {
    public long bookId;
    public String name;// 书名
    public String cover;// 封面
    public String author;// 作者
    public String introduce;// 小说简介
    public String status; // 状态
    public String score;
    public String readNum;

    public boolean isFull;

    /**
     * Kept next to the plain name, so the display text can differ from name.
     */
    public CharSequence _name; // 显示数据 带高亮的
}
