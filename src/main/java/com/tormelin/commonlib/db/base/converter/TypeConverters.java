/*
 * Room type converters that let entities store a Date as epoch milliseconds in a Long column and a
 * VipData as a JSON string, with null dates passed through as null.
 */
package com.tormelin.commonlib.db.base.converter;

import androidx.room.TypeConverter;

import com.alibaba.fastjson.JSON;
import com.tormelin.beandata.user.VipData;

import java.util.Date;

public class TypeConverters {

    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toLong(Date value) {
        return value == null ? null : value.getTime();
    }

    @TypeConverter
    public static VipData toVipData(String json) {
        // Malformed or null JSON yields null instead of failing the row read.
        try {
            return JSON.parseObject(json, VipData.class);
        } catch (Throwable e) {
            // ignore error
        }

        return null;
    }

    @TypeConverter
    public static String toJson(VipData object) {
        return JSON.toJSONString(object);
    }
}
