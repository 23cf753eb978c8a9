/*
 * Serializable reader end-page response holding display style, share and hint texts, reward,
 * comment and gift action strings, recommended books, ads, a banner, the author name, an unread
 * count and reward users.
 */
package com.tormelin.beandata.readend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器尾页
 */
public class Response_40026 implements Serializable {

    /* *0：在线阅读 1：下载阅读 */
    public int style;
    public boolean firstShare;// 是否首差N本
    public String hint;// 推荐文字
    public String rewardAction;//打赏行为
    public String addMoreAction;//追打行为
    public String shareLink;

    public ArrayList<Response_40026_BookInfo> books; // 图书列表
    public ArrayList<Response_40026_AdInfo> ads; //广告列表
    public Response_40026_Banner banner;
    public String authorName;// 作者名字
    public String commentAction;//评论行为
    public String giftAction;//礼物说明行为
    public int unReadNum;

    public List<TodayBookUserReward> bookUserRewards; // 当前列表项的同一会话id  的奖励用户信息
}
