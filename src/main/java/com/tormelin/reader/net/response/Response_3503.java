/*
 * Data holder for a credits-page reply, grouping user info, banners and ads, games, sign-in state,
 * the user's points with their task lists, and shop items. It has only the default constructor and
 * no parseData of its own. The inherited parseData does nothing, so these public fields are set by
 * direct assignment.
 */
package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.AdmobInfo;
import com.tormelin.beandata.credit.Banner;
import com.tormelin.beandata.credit.DateInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.beandata.credit.SignInfo;

import java.util.ArrayList;

public class Response_3503 extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	/**
	 * 用户信息Block==========================
	 */
	public boolean isVip;
	public String vipImg;
	/** 用户名 */
	public String nick;
	public int vipLv;
	public int expLv;
	public String expImg;
	public String headFrameUrl;
	/** 用户头像 */
	public String headUrl;
	/**
	 * 广告Block
	 */
	public ArrayList<Banner> banners;
	public ArrayList<AdmobInfo> admobInfos;
	/**
	 * 热门游戏Block
	 */
	public ArrayList<Banner> games;
	/**
	 * 签到
	 */
	/** 是否可以签到 */
	public SignInfo signInfo;
	/** 签到日期信息 */
	public ArrayList<DateInfo> dateInfos;
	public ArrayList<Integer> dayGain;
	public int signDays;
	/**
	 * 我的积分及其任务完成情况
	 */
	public int myJiFen;
	public ArrayList<JiFenTaskItem> taskItems;
	public ArrayList<JiFenTaskItem> baseTaskItems;
	/**
	 * 积分商城Block
	 */
	public ArrayList<JiFenShopItem> shopItems;

}
