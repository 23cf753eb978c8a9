/*
 * Serializable tag search entry with index, name, reader count text, cover, author, string book id
 * and hot image.
 */
package com.tormelin.beandata.search;

import java.io.Serializable;

public class SearchTagData implements Serializable {
    public int index;
    public String bookName;// 书名
    public String readerNumString;// 小说人数
    public String coverUrl;// 封面地址
    public String author;// 作者名字
    public String bookId;
    public String hotImgUrl;
}
