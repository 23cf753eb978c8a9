/*
 * Parses the full user-profile reply: account, balances, sign-in and VIP state, social links, an
 * optional pending task and a list of orders. parseData follows LoginResponse's header, flag and
 * block pattern, but with its own field order; phone, for instance, comes right after expLv here.
 * The optional userTask sits mid-stream between phone and expImg, guarded by its own flag. The
 * orders are a counted list of nested blocks. Every field read after a nested part depends on that
 * part being consumed exactly.
 */
package com.tormelin.reader.net.response;

import com.tormelin.reader.net.binary.BinaryReader;

import java.util.ArrayList;

public class UserInfoResponse extends BaseResponse
{
	/**
	 * 用户帐号
	 */
	public String account;
	/**
	 * 充值链接
	 */
	public String payUrl;
	/**
	 * 用户编号
	 */
	public long userId;
	/**
	 * 最后下载书籍更新时间
	 */
	public long orderTime;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 性别
	 */
	public int sex;
	/**
	 * vip充值消费额度档位
	 */
	public int rechargeOption;
	/**
	 * 余额
	 */
	public int money;
	/**
	 * 礼金（度券）
	 */
	public int giftMoney;
	/**
	 * 是否已签到
	 */
	public boolean signIn;
	/**
	 * 是否有签到补签卡
	 */
	public boolean hasSignCard;
	/**
	 * 用户头像url
	 */
	public String userHeadImg;
	/**
	 * 注册类型
	 */
	public int acc;
	/**
	 * 用户电话
	 */
	public String phone;
	/**
	 * 是否是自动创建的账号
	 */
	public boolean isAutoAccount;
	/**
	 * 未读评论
	 */
	public int unReadComment;

	public String infoUrl;
	public UserDoTask userTask;

	/**
	 * Record for the optional pending task. Its fields are declared in the order parseData reads
	 * them: three ints and seventeen strings.
	 */
	public static class UserDoTask
	{
		public int dotype;
		public String resourceid;
		public String resourceversion;
		public String resourcevername;
		public String identifier;
		public String placeId;
		public String resourcename;
		public String commenttext;
		public String account;
		public String pwd;
		public String catename;
		public String chl;
		public String pos;
		public String projectId;
		public String score;
		public int tasktype;
		public int needUpdate;
		public String resourceoldversion;
		public String resourceoldvername;
		public String ipaMd5;
	}

	public int vipLv;
	public String eMail;
	public int expLv;
	public String expImg;
	public String province;
	public String city;
	public String birthday;
	public boolean showChat;
	public String country;
	public int newFans;
	public String activityUrl;
	public String activityImg;
	public boolean isVip;
	public boolean hasNewBook;
	public ArrayList<UserOrder> orders;

	public String facebook;

	/**
	 * 允许多设备登陆多少个
	 */
	public int LogonDeviceNum;
	public String line;
	public String twitter;
	public String google;
	public String VipDeviceGuid;

	/**
	 * One entry per order block, read as an int, a string and an int.
	 */
	public static class UserOrder
	{
		public int type;
		public String orderid;
		public int itemcount;
	}

	public UserInfoResponse()
	{
	}

	public UserInfoResponse(byte[] data)
	{
		// super(data) runs parseData before this class's field initializers. A field given an
		// initializer here would therefore overwrite its parsed value.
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
				account = reader.readString();
				userId = reader.readLong();
				nickName = reader.readString();
				sex = reader.readInt();
				money = reader.readInt();
				giftMoney = reader.readInt();
				// As in the other parsers, only a byte equal to 1 gives true.
				signIn = reader.readByteAsInt() == 1;
				userHeadImg = reader.readString();
				payUrl = reader.readString();
				// VIP
				vipLv = reader.readInt();
				acc = reader.readInt();
				isAutoAccount = reader.readByteAsInt() == 1;
				unReadComment = reader.readInt();
				infoUrl = reader.readString();
				eMail = reader.readString();
				expLv = reader.readInt();
				phone = reader.readString();

				// When this flag is zero or less, userTask stays null and no task fields are
				// consumed. Otherwise twenty values are read in sequence.
				if (reader.readInt() > 0)
				{
					userTask = new UserDoTask();
					reader.enterBlock();
					userTask.dotype = reader.readInt();
					userTask.resourceid = reader.readString();
					userTask.resourceversion = reader.readString();
					userTask.resourcevername = reader.readString();
					userTask.identifier = reader.readString();
					userTask.placeId = reader.readString();
					userTask.resourcename = reader.readString();
					userTask.commenttext = reader.readString();
					userTask.account = reader.readString();
					userTask.pwd = reader.readString();
					userTask.catename = reader.readString();
					userTask.chl = reader.readString();
					userTask.pos = reader.readString();
					userTask.projectId = reader.readString();
					userTask.score = reader.readString();
					userTask.tasktype = reader.readInt();
					userTask.needUpdate = reader.readInt();
					userTask.resourceoldversion = reader.readString();
					userTask.resourceoldvername = reader.readString();
					userTask.ipaMd5 = reader.readString();
					reader.leaveBlock();
				}

				// expImg comes after the task block here, whereas LoginResponse reads it directly
				// after expLv.
				expImg = reader.readString();
				province = reader.readString();
				city = reader.readString();
				birthday = reader.readString();
				showChat = reader.readByteAsInt() == 1;
				country = reader.readString();
				newFans = reader.readInt();
				activityUrl = reader.readString();
				activityImg = reader.readString();
				hasNewBook = reader.readByteAsInt() == 1;
				// The list is created even when the count is zero. For example, a count of 2 reads
				// two blocks, each holding type, orderid and itemcount.
				this.orders = new ArrayList<UserInfoResponse.UserOrder>();
				int orderCount = reader.readInt();
				for (int i = 0; i < orderCount; i++)
				{
					UserOrder order = new UserOrder();
					reader.enterBlock();
					order.type = reader.readInt();
					order.orderid = reader.readString();
					order.itemcount = reader.readInt();
					reader.leaveBlock();
					orders.add(i, order);
				}
				// orderTime is read right after the last order block. A count that does not match
				// the blocks sent would misread this and every later field.
				this.orderTime = reader.readLong();
				// 充值档位
				this.rechargeOption = reader.readInt();
				this.isVip = reader.readByteAsInt() == 1;
				this.facebook = reader.readString();
				// Only a byte equal to 1 marks a sign-in card as present.
				this.hasSignCard = reader.readByteAsInt() == 1;

				this.LogonDeviceNum = reader.readInt();
				this.line = reader.readString();
				this.twitter = reader.readString();
				this.google = reader.readString();
				this.VipDeviceGuid = reader.readString();

				reader.leaveBlock();
			}
		}
		// These are set whether or not the header and body were read.
		resultState = reader.getResultCode();
		errMsg = reader.getMessage();
	}
}
