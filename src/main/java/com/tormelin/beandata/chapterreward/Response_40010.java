package com.tormelin.beandata.chapterreward;

import com.tormelin.beandata.readend.TodayBookUserReward;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 打赏
 */
public class Response_40010 implements Serializable {

	/**
	 * Serializable, along with the nested static classes below.
	 */
	public String bookCover; //书的封面图cover
	public String nickName; //用户昵称 UserName
	public String bookName; //书名 Title
	public int coin;// 用户所有饭票 UserCoin
	public int rewardAmount;// 穿木Coin
	public int addRewardAmount;// 可不填；传0或者不传都一样
	public int addMoreLimit; //可不填；传0或者不传都一样
	public String superMsg;//角斗奖励提示语
	public String uImg;//头像
	public String payUrl;//充值跳转链接
	public int currentUserRank;//用户自己的排名TodayFansRank

	public ArrayList<RewardItem> rewards;
	/**
	 * Multiplier count; zero means no add-more option can be met.
	 */
	public int addMoreCount;//现在能满足的倍数 ||AddRewardCount
	public ArrayList<RuleCommon> addMoreDetail;
	public ArrayList<TodayBookUserReward> bookUserRewards;//	展示给用户看的数据
	public String actionUrl;
	public AnCommonInfo anInfo;

	/**
	 * The comment says top three, but nothing here limits the list size.
	 */
	public ArrayList<FansRankResponse> topFansRank;//今日贡献排行榜前三名用户TodayFansRank

	//今日贡献排行榜第几名-第n名贡献了多少块钱
	public static class FansRankResponse implements Serializable {
		public int rank;
		public int fansValue; //用户今日贡献了多少块钱	
		public String headImg; //用户头像	
		public String fansLevelImg;//用户今日贡献等级
		public String headFrameImg;//用户头像框
		public String nick;//昵称
	}

	//公告
	public static class AnCommonInfo implements Serializable {
		public String anHeadImg;
		public String anNick;	//用户昵称 UserName
		public String message;//角斗聊天记录 Content
	}

	public static class RuleCommon implements Serializable {
		public String ruleStr;
	}

	public static class RewardItem implements Serializable {
		public int reward;
		public int ticket;
	}
}
