/*
 * Decodes the reply to a full-book purchase: a download URL, a cover image, a link and three
 * amounts, read from the first frame in this order.
 */
package com.tormelin.content.response;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.BinaryDataReader;

public class BuyFullBookResponse extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String downloadUrl;

	/**
	 * 书籍封面图
	 */
	public String imgUrl;

	/**
	 * 跳转页面
	 */
	public String linkUrl;

	/**
	 * 价格
	 */
	public int money;

	/**
	 * 赠币
	 */
	public int giftMoney;

	/**
	 * 还需充值的金额
	 */
	public int need;

	public BuyFullBookResponse(byte[] data) {
		super(data);
	}

	@Override
	public void parseData(byte[] data) {
		BinaryDataReader reader = new BinaryDataReader(data);

		// Result code 10011 is parsed like success, so money, giftMoney and need are filled even
		// when parseHeader returns false.
		boolean bParse = reader.parseHeader() || reader.getResultCode() == 10011;
		if (bParse) {
			int frameCount = reader.readInt();
			if (frameCount > 0) {
				reader.pushFrame();
				downloadUrl = reader.readString();
				imgUrl = reader.readString();
				linkUrl = reader.readString();
				money = reader.readInt();
				giftMoney = reader.readInt();
				need = reader.readInt();
				reader.popFrame();
			}
		}
		resultState = reader.getResultCode();
		errMsg = reader.getErrMsg();
	}
}
