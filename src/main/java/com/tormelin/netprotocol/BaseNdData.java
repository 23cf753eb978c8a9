/*
 * Base for response objects decoded from binary protocol data. A subclass implements parseData,
 * which the byte-array constructor calls, and fills resultState and errMsg along with its own
 * fields. The shared result codes are compared against the result code the reader takes from the
 * header. The static helpers turn text into numbers or booleans with a fallback when parsing
 * fails, split text on '#', and strip matching quotes.
 */
package com.tormelin.netprotocol;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public abstract class BaseNdData implements Serializable {

    public static final String SEPARATOR = "#";
    protected static final long serialVersionUID = 1L;

    protected final byte ND_TYPE_INT = 0;
    protected final byte ND_TYPE_LONG = 1;
    protected final byte ND_TYPE_DOUBLE = 2;
    protected final byte ND_TYPE_FLOAT = 3;
    protected final byte ND_TYPE_STRING = 4;

    /**
     * 返回成功
     */
    public static final int RESULT_SUCCSSED = 10000;
    /**
     * 返回通用错误
     */
    public static final int RESULT_COMMONERROR = 10001;
    /**
     * 返回server端应用异常
     */
    public static final int RESULT_SERVEREXCEPTION = 10002;
    /**
     * 返回需要重新登录
     */
    public static final int ERROR_RELOGIN = 10003;

    public static final int RESULT_SEVER_RESPONSE_ERROR = -99;

    public static final int RESULT_NEED_CHARGE = 10011;

    /**
     * 积分不足
     */
    public static final int RESULT_JIFEN_NOT_ENOUGH = 10014;
    /**
     * 下发版本新用户
     */
    public static final int DISPENSE_XML_ND_NEWUSER = 10015;

    public int resultState;
    public String errMsg;

    public BaseNdData() {
    }

    /**
     * Decoding happens during construction, because the subclass's parseData runs before this
     * constructor returns.
     */
    public BaseNdData(byte[] cont) {
        parseData(cont);
    }

    public abstract void parseData(byte[] data);

    public static class Pagination implements Serializable {
        public int recordNum;//记录条数
        public int pageIndex;//当前页
        public int pageNum;//总页数
        public int pageSize;//页大小

        private static final long serialVersionUID = 1L;

        /**
         * Copies all four paging fields from another instance; a null argument leaves this one
         * unchanged.
         */
        public void setPageInfo(Pagination pagination) {
            if (pagination != null) {
                this.recordNum = pagination.recordNum;
                this.pageSize = pagination.pageSize;
                this.pageIndex = pagination.pageIndex;
                this.pageNum = pagination.pageNum;
            }
        }

        @Override
        public String toString() {
            return "recordNum: " + recordNum + ", pageSize: " + pageSize + ", pageIndex: " + pageIndex + ", pageNum: " + pageNum;
        }
    }

    private static final String TAG = "BaseNdData";

    /*********************************************************************
     * 静态解析方法，供没有实例对象的数据解析使用
     *********************************************************************/

    protected static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * Returns the given fallback when parsing fails, so parseInt("12x", 5) logs the value and
     * yields 5. Null or empty text also falls back.
     */
    protected static int parseInt(String value, int result) {
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, "$$  ERROR: [parseInt]: " + value);
        }
        return result;
    }

    protected static float parseFloat(String value) {
        return parseFloat(value, 0);
    }

    protected static float parseFloat(String value, float result) {
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            Log.e(TAG, "$$  [parseFloat]" + value);
        }
        return result;
    }

    protected static long parseLong(String value) {
        return parseLong(value, 0L);
    }

    protected static long parseLong(String value, long result) {
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            Log.e(TAG, "[parseLong]" + e.getMessage());
        }
        return result;
    }

    /**
     * True only for "1" or for "true" in any letter case, so "yes" gives false. Null input throws
     * inside the try, is caught, and gives false.
     */
    protected static boolean parseBoolean(String value) {
        boolean result = false;
        try {
            if ("1".equals(value) || "true".equals(value.toLowerCase())) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "$$  [parseBoolean]: " + value);
        }
        return result;
    }

    protected static String[] split(String value) {
        return split(value, SEPARATOR);
    }

    /**
     * Null or empty input returns null rather than an empty array, so callers must check for it.
     * The separator is treated as a regular expression by String.split.
     */
    protected static String[] split(String value, String separator) {
        String[] parts = null;
        if (!TextUtils.isEmpty(value)) {
            parts = value.split(separator);
        }
        return parts;
    }

    /**
     * 如果字符串有前后标点符号去掉前后
     */
    protected static String withoutForeAftInterpunction(String s, String interpunction) {
        if (TextUtils.isEmpty(interpunction)) {
            for (String pun : INTERPUNCTIONS) {
                s = withoutForeAftSingleSign(s, pun);
            }
        } else {
            s = withoutForeAftSingleSign(s, interpunction);
        }
        s = TextUtils.isEmpty(s) ? s : s.trim();
        return s;
    }

    /**
     * Strips one matching pair only when the sign does not occur in the inner text past its first
     * character. So 'abc' becomes abc, but 'it's' stays whole because the inner quote sits at
     * index 2. Strings of length one or less come back unchanged.
     */
    private static String withoutForeAftSingleSign(String s, String sign) {
        if (!TextUtils.isEmpty(s) && s.length() > 1 && s.startsWith(sign) && s.endsWith(sign)) {
            String inner = s.substring(1, s.length() - 1);
            //内容中间还含有该标点符号时保持原样
            if (inner.indexOf(sign) <= 0) {
                s = inner;
            }
        }
        return s;
    }

    private static final String[] INTERPUNCTIONS = {"'", "\""};

}
