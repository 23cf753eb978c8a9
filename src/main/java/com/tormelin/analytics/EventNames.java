/*
 * String constants used as analytics event keys. They are grouped by app open, reading, check-in,
 * chapter purchase for each media type, charging, and social actions. The string value, not the
 * field name, is what identifies each event, so renaming a value changes the event.
 */
package com.tormelin.analytics;

/**
 * 定义事件常量
 */
public class EventNames {

    public static final String OPEN_APP = "open_app";

    // 阅读
    public static final String READ_BOOK = "read_book";
    /**
     * The reading variants add the media type as a suffix to read_book: comic, voice reading and
     * sound comic.
     */
    public static final String READ_BOOK_COMIC = "read_book_comic";
    public static final String READ_BOOK_READ_VOICE = "read_book_read_voice";
    public static final String READ_BOOK_SOUND_COMIC = "read_book_sound_comic";

    //签到
    public static final String CHECK_IN = "check_in";

    //购买
    //读书
    public static final String BULK_CHAPTER_BUY = "bulk_chapter_buy";
    public static final String SINGLE_CHAPTER_BUY = "single_chapter_buy";
    //听书
    public static final String BULK_CHAPTER_BUY_REAL_VOICE ="bulk_chapter_buy_real_voice";
    public static final String SINGLE_CHAPTER_BUY_REAL_VOICE ="single_chapter_buy_real_voice";
    //动漫
    public static final String BULK_CHAPTER_BUY_COMIC ="bulk_chapter_buy_comic";
    public static final String SINGLE_CHAPTER_BUY_COMIC ="single_chapter_buy_comic";

    public static final String CHARGE_AMOUNT ="charge_amount";
    public static final String CHARGE_SUBSCRIBE = "charge_subscribe";// 订阅充值
    public static final String SHARE = "share"; // 分享
    public static final String GO_CHARGE = "go_charge"; // 去充值按钮
    public static final String DO_COMMENT = "do_comment"; //  评论
    public static final String PARTY_ACTIVITY = "party_activity";// 第三方活动

}
