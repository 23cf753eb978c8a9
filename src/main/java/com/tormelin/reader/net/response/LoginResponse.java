/*
 * Parses the login reply into a session id, account profile, balances and assorted flags. It uses
 * the same header, presence-flag and block pattern as the other parsers, with all fields in one
 * flat block. Booleans come from single bytes where only 1 means true. If the header fails or the
 * flag is not positive, the profile fields keep their defaults (null, 0, false), but the result
 * code and message are still filled.
 */
package com.tormelin.reader.net.response;

import com.tormelin.reader.net.binary.BinaryReader;

public class LoginResponse extends BaseResponse
{
	private static final long serialVersionUID = 1L;

	/**
	 * session值
	 */
	public String sID;

	/**
	 * 用户帐号
	 */
	public String account;
	/**
	 * 充值链接
	 */
	public String payUrl;
	/**
	 * 用户编号(用户唯一标识)
	 */
	public long userId;
	/**
	 * 昵称
	 */
	public String nickName;

	/**
	 * 性别
	 */
	public int sex;

	/**
	 * 余额
	 */
	public int money;
	/**
	 * vip等级相关
	 */
	public boolean isVip;
	public int vipLv;
	public boolean showChat;
	public int newFans;
	public String introduction;

	/**
	 * 礼金
	 */
	public int giftMoney;
	/**
	 * 是否已签到
	 */
	public boolean signIn;
	public String userHeadImg;
	/**
	 * 注册类型
	 */
	public int acc;

	/**
	 * 手机号
	 */
	public String phone;

	/**
	 * 是否是自动创建的账号
	 */
	public boolean isAutoAccount;

	/**
	 * 未读评论数
	 */
	public int unReadComment;

	public String infoUrl;
	public String eMail;
	public int expLv;
	public String expImg;
	public String province;
	public String city;
	public String birthday;
	public String country;

	public LoginResponse()
	{
	}

	public LoginResponse(byte[] data)
	{
		super(data);
	}

	@Override
	public void parseData(byte[] data)
	{
		BinaryReader reader = new BinaryReader(data);
		if (reader.readHeader())
		{
			if (reader.readInt() > 0)
			{
				reader.enterBlock();
				// The reads take no field names, so the order of these calls alone decides which
				// value lands in which field; moving one line shifts every later field.
				account = reader.readString();
				userId = reader.readLong();
				nickName = reader.readString();
				sex = reader.readInt();
				money = reader.readInt();
				giftMoney = reader.readInt();
				// Any byte other than 1, for example 0 or 2, yields false.
				signIn = reader.readByteAsInt() == 1;
				userHeadImg = reader.readString();
				sID = reader.readString();
				payUrl = reader.readString();
				// VIP
				vipLv = reader.readInt();
				acc = reader.readInt();
				phone = reader.readString();
				isAutoAccount = reader.readByteAsInt() == 1;
				unReadComment = reader.readInt();
				infoUrl = reader.readString();
				eMail = reader.readString();
				expLv = reader.readInt();
				expImg = reader.readString();

				province = reader.readString();
				city = reader.readString();
				birthday = reader.readString();
				showChat = reader.readByteAsInt() == 1;

				country = reader.readString();
				newFans = reader.readInt();
				isVip = reader.readByteAsInt() == 1;

				introduction = reader.readString();

				reader.leaveBlock();
			}
		}
		// This runs whether or not the body block was read.
		resultState = reader.getResultCode();
		errMsg = reader.getMessage();
	}
}
