/*
 * Serializes any object to JSON text through fastjson's JSON.toJSONString.
 */
package com.tormelin.commonlib.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON text of a map or bean.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
