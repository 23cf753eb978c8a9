/*
 * Ranking block with id, channel, name and type texts, rules text, a more-link triple, paging
 * settings and its books.
 */
package com.tormelin.beandata.rank;

import com.tormelin.beandata.basedata.BookData;

import java.util.List;

public class RankData {
    public int id;
    public int channel;
    public String moreId;/*标题更多跳转地址*/
    public int moreType;/*0书城内部跳转，1跳转网址、ndaction action，具体看action*/
    public String moreText;/*视图更多文字*/
    public String rankExplain;/*排行规则*/
    public int pageSize;/*每页数量*/
    public String name;/*榜单名称*/
    public String rankText;/*榜单类型文字*/
    /**
     * Defaults to 1, so a new instance starts on the first page and counts pages from one.
     */
    public int pageIndex = 1;
    public List<BookData> itemList;
}
