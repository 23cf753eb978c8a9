/*
 * Serializable book record with URL, title, author, cover, a long id, score and read-count texts,
 * a comma-separated category string and several alternate name and introduction fields.
 */
package com.tormelin.beandata.basedata;

import java.io.Serializable;

/**
 * 基础书籍数据
 *
 */
public class BookData implements Serializable {
    public String Url;
    public String Title;
    public String Author;
    public String Cover;
    public int cardType;
    public String RequestId;
    public long BookId;
    public String score;// 书籍评分
    public String scoreNumber;
    public String readNumText;
    public String category;// 标签描述 逗号分隔
    public String introduce;
    public String Img;
    public String Name;
    public String Introduction;

}
