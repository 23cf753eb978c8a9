/*
 * Room entity for the user table holding a user's profile, account and VIP data; uid is the
 * primary key, while Keyed.getKey returns userId as text.
 */
package com.tormelin.commonlib.db.entry;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.tormelin.beandata.user.VipData;

import java.util.Date;

/**
 * 用户信息
 */
@Entity(tableName = "user")
public class UserEntry implements Keyed {
    @PrimaryKey
    public long uid;
    public String token;
    public String deviceId;
    public String phone;
    public String email;
    public String nickName;
    public String avatar;
    public String region;
    public String location;
    public int gender;
    public int level;
    public String signature;
    public String birthday;
    public int age;
    public int exp;
    public Date createTime = new Date();
    public boolean isAuthor;
    public boolean isBlocked;
    public String headUrl;
    public boolean isMonthCardActive;
    /**
     * Stored as a JSON text column through TypeConverters; migration 4 to 5 added it.
     */
    public VipData vipData;
    public String account;
    public long userId;
    public int sex;
    public String money;
    public String giftMoney;
    public String userHeadImg;
    public String payUrl;
    public int vipLv;
    public int acc;
    public boolean isAutoAccount;
    public String province;
    public String city;
    public String eMail;
    public int expLv;
    public Date lastUpdateTime;
    public boolean singed;
    /**
     * Added by migration 2 to 3 as a nullable text column.
     */
    public String MonthCardExpireTime;
    /**
     * Added by migration 3 to 4 as NOT NULL with default 0, which Room requires for a primitive
     * boolean.
     */
    public boolean isVip;

    @Override
    public String getKey() {
        return String.valueOf(userId);
    }
}
