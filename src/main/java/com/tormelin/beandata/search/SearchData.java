/*
 * Serializable search result page with page and record counts, the keyword, hot searches, matched
 * books and tag books.
 */
package com.tormelin.beandata.search;

import java.io.Serializable;
import java.util.List;

public class SearchData implements Serializable {
    public int pageCount;
    public int recordCount;
    public String searchName;// 对应搜索的关键字

    public List<String> hotSearch;// 热门搜索
    public List<SearchBookData> bookList;// 匹配的图书列表
    public List<SearchTagData> tagBookList;// 标签对应的图书列表
}
