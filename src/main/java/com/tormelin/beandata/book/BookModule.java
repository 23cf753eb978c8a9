/*
 * Groups one book page's data: the detail record, a comment list, reward and fans bar, VIP banner,
 * an ad list and a bottom banner, plus collect, history and subscribe flags.
 */
package com.tormelin.beandata.book;

import com.tormelin.beandata.comment.CommentData;
import com.tormelin.beandata.readend.Response_40026_AdInfo;
import com.tormelin.beandata.readend.Response_40026_Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍模块
 */
public class BookModule {
    public BookDetailData book;
    public List<CommentData> commentList;

    public BookReward bookReward;
    public FansBar fansBar; // 顶部
    public VipBanner vipBanner;
    public ArrayList<Response_40026_AdInfo> advlist;// 广告数据
    /**
     * Kept apart from commentList, so this count need not equal the number of comments loaded.
     */
    public int commentCount;
    public Response_40026_Banner adsbanner; // 底部

    public String name;
    public boolean hasCollect;
    public boolean hasHistory;
    public boolean isSubscribe;
}
