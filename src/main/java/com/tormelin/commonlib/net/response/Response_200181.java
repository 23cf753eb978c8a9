/*
 * Check-in response: an image list, gift and book money totals, title, button text, link and
 * explanation.
 */
package com.tormelin.commonlib.net.response;

import java.io.Serializable;
import java.util.List;

/**
 *	获取用户签到信息
 */
public class Response_200181 implements Serializable {
	/**
	 *	可以返回签到图片，连续签到总天数
	 */
	public List<ImageUrl> imgUrl;

	/**
	 *	进度
	 */
	public int totalGiftMoney;

	/**
	 *	总天数
	 */
	public int totalBookMoney;

	/**
	 * 可以返回签到标题，签到按钮文字
	 */
	public String title;

	/**
	 *	签到天数
	 */
	public String btnName;

	/**
	 *	可以直接返回页面链接
	 */
	public String link;

	/**
	 *	签到说明
	 */
	public String SignExplain;

	/**
	 * Wraps one image URL for the imgUrl list.
	 */
	public static class ImageUrl implements Serializable {
		/**
		 *	签到图片
		 */
		public String imgUrl;
	}
}
