/*
 * Converts a user between UserInfoData and UserEntry by assigning fields one to one. Each method
 * builds and returns a new target object and leaves its argument untouched. The two methods mirror
 * each other exactly, so a field added to one must also be added to the other, or it is dropped on
 * a round trip through storage.
 */
package com.tormelin.reader.mapper;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.db.entry.UserEntry;

/**
 * Copies the user between the server's UserInfoData and the stored UserEntry.
 */
public class UserMapper {

    /**
     * A null argument throws NullPointerException on the first read. No value is transformed, only
     * renamed; for example, account goes into token and comes back from it in toUserInfo.
     */
    public static UserEntry toUserEntry(UserInfoData info) {
        UserEntry entry = new UserEntry();
        entry.uid = info.userId;
        entry.phone = info.phone;
        entry.email = info.eMail;
        entry.nickName = info.nickName;
        entry.headUrl = info.userHeadImg;
        entry.avatar = info.headFrameUrl;
        entry.gender = info.sex;
        entry.level = info.vipLv;
        entry.exp = info.expLv;
        entry.birthday = info.birthday;
        entry.signature = info.introduction;
        entry.region = info.country;
        entry.location = info.city;
        entry.token = info.account;
        entry.vipData = info.vip;
        return entry;
    }

    public static UserInfoData toUserInfo(UserEntry entry) {
        UserInfoData info = new UserInfoData();
        info.userId = entry.uid;
        info.phone = entry.phone;
        info.eMail = entry.email;
        info.nickName = entry.nickName;
        info.userHeadImg = entry.headUrl;
        info.headFrameUrl = entry.avatar;
        info.sex = entry.gender;
        info.vipLv = entry.level;
        info.expLv = entry.exp;
        info.birthday = entry.birthday;
        info.introduction = entry.signature;
        info.country = entry.region;
        info.city = entry.location;
        info.account = entry.token;
        info.vip = entry.vipData;
        return info;
    }
}
