/*
 * Holder for a lottery draw result: the prize hit, its description, type and image, a link,
 * optional book details and the award-log link.
 */
package com.tormelin.reader.net.response;

import com.tormelin.beandata.credit.Response_8002_Book;

public class Response_3512 extends BaseResponse
{
	private static final long serialVersionUID = 1L;
	/**
	 * 命中的奖品ID
	 */
	public int id;
	/**
	 * 奖品描述
	 */
	public String rewardString;
	/**
	 * 奖品类型
	 */
	public int type;
	/**
	 * 跳转链接
	 */
	public String gotoLink;
	/**
	 * 奖品图片
	 */
	public String imgUrl;
	/**
	 * 书籍详情
	 */
	public Response_8002_Book bookInfo;
	/**
	 * 中奖记录连接
	 */
	public String awardLogLink;
}
