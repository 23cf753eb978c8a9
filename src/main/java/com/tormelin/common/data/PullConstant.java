/*
 * Holds the shared constants of the data layer: negative error codes, paging and timing values,
 * argument key strings, several families of integer codes with the prefixes QT_, ACT_, MSG_ and
 * RESTYPE_, image path strings and fixed id strings. Because this is an interface, every field is
 * implicitly public static final. Each one is a compile-time constant that is inlined into
 * callers, so changing a value means recompiling the code that uses it. Any implementing class can
 * use the names without qualification. Codes are compared with ==, key strings with equals.
 */
package com.tormelin.common.data;

public interface PullConstant {

	public final static int TAG_ERROR = -1;
	
	/*****网络相关错误码*******/
	public final static int ECODE_NETWORK_NOT_ALIVE = -100;
	public final static int ECODE_REQUEST_ERROR = -101;
	public final static int ECODE_RESPONES_ERROR = -102;
	public final static int ECODE_NONE_LOGIN = -103;
	public final static int ECODE_ARGS_ERROR = -104;
	public final static int ECODE_PARSE_DATA_ERROR = -108;
	public final static int ECODE_OTHER_ERROR = -109;
	
	public final static int PAGE_SIZE = 20;
	/**
	 * 10 × 60 × 1000 = 600,000 milliseconds.
	 */
	public final static long DELAY_UPDATE_DATA = 10*60*1000;//10分钟
	/**
	 * 12 × 60 × 60 × 1000 = 43,200,000 ms. The product is computed in int and only then widened to
	 * long; it fits here, but a larger factor would overflow unless one operand carries an L
	 * suffix.
	 */
	public static final long FROM_TIME_CLEAN_MESSAGE = 12 * 60 * 60 * 1000;
	
	/**
	 * The argument keys mix casing (pi, RewardNum, actType), so they must be used exactly as
	 * spelled here.
	 */
	public static final String ARG_SCORE = "score";
	public static final String ARG_PAGE_INDEX = "pi";
	public static final String ARG_PAGE_SIZE = "ps";
	public static final String ARG_AUTO_ID = "autoid";
	public static final String ARG_ACTION_TYPE = "actType";
	public static final String ARG_RES_TYPE = "resType";
	public static final String ARG_ID = "id";
	public static final String ARG_COIN = "RewardNum";
	public static final String ARG_COIN_TICKET = "TicketNum";
	public static final String ARG_TICKET_COUNT = "ticketCount";
	public static final String ARG_TITLE = "title";
	public static final String ARG_URGE_TYPE = "urgeType";
	public static final String ARG_CONTENT = "content";
	public static final String ARG_NICK_NAME = "nickname";
	public static final String ARG_SEND_ID = "sendid";
	
	/**
	 * QT_ values are unique within the QT_ family, but 2001, 2003 and 2004 are also taken by ACT_
	 * codes, so the two families must not be mixed in one switch or lookup table.
	 */
	public static final int QT_PERSONAL                = 1001;// 个人
	public static final int QT_ACCOUNT                 = 1002;// 账号
	public static final int QT_FAVORITE                = 1003;// 我的书架
	public static final int QT_PAYMENT                 = 1004;// 我的订阅版权
	public static final int QT_BOOK_TOP                = 1005; // 排行榜
	public static final int QT_URGE_UPDATE_COUNT       = 2001;// 催更
	public static final int QT_URGE_LIST               = 1009;// 催更列表
	public static final int QT_URGE_BACK               = 1010;// 返还票票
	public static final int QT_MY_INTEGRAL				 = 1011;// 我的积分
	public static final int QT_LEYIN_ORDER			   	= 1012;//  订单
    public final static int QT_MESSAGE_LIST            = 1013;  //我的消息列表
    public final static int QT_MESSAGE_LIST_DETAIL     = 1014;  //我的消息列表详情
    public static final   int QT_SORT 				 = 1015; //自定义排序
	
	
	
	public static final int QT_SEND_MESSAGE            = 2003;        //发送消息
    public static final int QT_UPDATE_MESSAGE_STATE    = 2004;        //消息状态更新

	public static final int QT_SIGN_GIFT               = 4002;        // 签到送礼券
	
	public static final int QT_REMOVE_MY_MESSAGE       = 3001;  //删除我的消息
    public static final int QT_REMOVE_MY_MESSAGE_LIST  = 3002;  //删除好友的消息列表
    public static final int QT_REMOVE_ALL_MESSAGE      = 3003;  //删除所有消息
    public static final int QT_REMOVE_FAVORITE         = 3004; //删除书架的一项
    public static final int QT_REMOVE_ALL_FAVORITE     = 3005; //清空书架
	
	
	public final static int QT_GIFT_MONEY              = 10005; 	//赠送礼券和元宝					
	public final static int QT_MY_TIKE				   =40015;//我的月票
	public static final int QT_MONTH_TICKET 		  = 40016;//月票赠送
	public static final int QT_MONTH_REWARD	        = 40017;//打赏赠送

	public static final String CODE_MY_COMMENT = "MyComment";
	public static final String CODE_MESSAGE = "Message";

	public static final String MSG = "Msg";
	
    public final static int ACT_CONFIG_INFO = 10011;

    public final static int ACT_SEARCH_LIST     = 5001;//小说搜索列表
    public final static int ACT_SEARCH_RELATE   = 5002;//获取相关搜索
    public final static int ACT_SEARCH_HOT      = 5003;//获取热门搜索接口
    public final static int ACT_SEARCH_FILTER =5011; //关键词过滤
	
	 public static final int ACT_READ_ONE_CHAPTER = 40002; // 阅读章节

    public final static int ACT_APP_LIST = 2011;  //应用中心列表
    
    public final static int ACT_ACTION = 7001;//获取应用中心活动列表。
    
    public final static int ACT_PAGE_INDEX             = 2001;
    public final static int ACT_PAGE_NOVEL             = 2002;
    
    public static final int ACT_PAGE_BOOK			      =	2003;
    public static final int ACT_PAGE_MAGAZINE          = 2004;
    public static final int ACT_PAGE_CARTOON           = 2005;
    public static final int ACT_SUBJECT                = 2006;

    /**
     * MSG_ values (2100 to 2102, and 2220) do not coincide with any QT_ or ACT_ value.
     */
    public final static int MSG_UPDATE_DATA            = 2100; //更新消息
    
    public final static int MSG_PULL_DATA              = 2101; 

    public final static int MSG_ON_ERROR               = 2102;
    
    public static final int MSG_DRAWABLE_SUCCESS		  = 2220;		// 读取Drawable成功
    
	/**
	 * Resource type values are not consecutive (5, 6, 8, 11), so they cannot index an array
	 * directly.
	 */
	public static final int RESTYPE_NOVEL   = 5;
	public static final int RESTYPE_MAGAZINE= 6;
	public static final int RESTYPE_BOOK    = 8;
	public static final int RESTYPE_CARTOON = 11;
	
	public static final String PATH_IMAGE ="Images/";
	/**
	 * A positional format string: String.format(PATH_FORMAT_IMAGE, "a.png") gives "Images/a.png",
	 * the same result as PATH_IMAGE + "a.png".
	 */
	public static final String PATH_FORMAT_IMAGE ="Images/%1$s";
	public final static String PREFIX_DRAW_SMS_AVATAR = "sms_avatar";
	
	 public static final String SMS_ID_PANDA_SEND = "1000000";
    
    public static final String SMS_ID_PANDA_SEND_MONTH = "1000001";
    
    public static final String SMS_ID_PANDA_REC = "99999";
}
