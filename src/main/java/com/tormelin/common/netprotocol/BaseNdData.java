/*
 * Abstract serializable base for protocol data objects. It carries a result state and an error
 * message and defines the result codes. It also gives subclasses lenient helpers that turn strings
 * into numbers or booleans, split fields or remove surrounding quotes. The helpers never throw on
 * bad input; they log the problem and fall back to a default. Building an object from bytes hands
 * the data straight to the subclass's parseData.
 */
package com.tormelin.common.netprotocol;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public abstract class BaseNdData implements Serializable {

    protected static final long serialVersionUID = 1L;

    private static final String[] INTERPUNCTIONS = new String[] { "'", "\"" };

    private static final String TAG = "BaseNdData";
    
    protected final byte ND_TYPE_INT = 0;
	protected final byte ND_TYPE_LONG = 1;
	protected final byte ND_TYPE_DOUBLE = 2;
	protected final byte ND_TYPE_FLOAT = 3;
	protected final byte ND_TYPE_STRING = 4;

    public static final String SEPARATOR = "#";

    public static final int ERROR_RELOGIN = 10003;

    /**
     * Same value as NdResultCodes.RESULT_SUCCESS.
     */
    public static final int RESULT_SUCCSSED = 10000;
    public static final int RESULT_COMMONERROR = 10001;
    public static final int RESULT_SERVEREXCEPTION = 10002;
    public static final int RESULT_JIFEN_NOT_ENOUGH = 10014;
    public static final int RESULT_SEVER_RESPONSE_ERROR = -99;
	public static final int RESULT_NEED_CHARGE = 10011;

	public int resultState;

	public String errMsg;

    public BaseNdData() {

    }

	/**
	 * parseData runs inside this superclass constructor, before the subclass's field initializers
	 * and constructor body. Any field initializer in a subclass therefore overwrites what
	 * parseData assigned.
	 */
	public BaseNdData(byte[] bin) {
		parseData(bin);
	}

    protected static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * Integer.parseInt does not trim, so parseInt(" 7", 5) and parseInt(null, 5) both log and
     * return 5.
     */
    protected static int parseInt(String value, int defaultValue) {
        int result = defaultValue;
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

    protected static float parseFloat(String value, float defaultValue) {
        float result = defaultValue;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
			Log.e(TAG, "$$  [parseFloat]" + value);
        }
        return result;
    }

    protected static long parseLong(String value) {
        return parseLong(value, 0);
    }

    protected static long parseLong(String value, long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
			Log.e(TAG, "[parseLong]" + e.getMessage());
        }
        return result;
    }

    /**
     * Only "1" and "true" in any letter case give true; a null value throws inside the try, is
     * logged and yields false.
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

    protected static String[] split(String line) {
        return split(line, SEPARATOR);
    }

    /**
     * Null or empty input gives null, not an empty array. The separator is a regular expression
     * and trailing empty fields are dropped, so "a#b##" splits into [a, b].
     */
    protected static String[] split(String line, String separator) {
        String[] lines = null;
        if (!TextUtils.isEmpty(line)) {
            lines = line.split(separator);
        }
        return lines;
    }

    /**
     * An empty singleSign tries the single quote and then the double quote, one pass each, so 'x'
     * wrapped in double quotes comes out as 'x'. Trimming happens last, so a quoted value with
     * outer spaces keeps its quotes.
     */
    protected static String withoutForeAftInterpunction(String line, String singleSign) {
        if (TextUtils.isEmpty(singleSign)) {
            for (String sign : INTERPUNCTIONS) {
                line = withoutForeAftSingleSign(line, sign);
            }
        } else {
            line = withoutForeAftSingleSign(line, singleSign);
        }
        if (!TextUtils.isEmpty(line)) {
            line = line.trim();
        }
        return line;
    }

    private static String withoutForeAftSingleSign(String line, String sign) {
        // Exactly one character is removed from each end, so the sign is taken as one character.
        // For example, 'a'b' stays unchanged because the inner text a'b has a quote after index 0,
        // while ''x' becomes 'x because indexOf returns 0.
        if (!TextUtils.isEmpty(line) && line.length() > 1 && line.startsWith(sign) && line.endsWith(sign)) {
            String temp = line.substring(1, line.length() - 1);
            if (temp.indexOf(sign) <= 0) {
                line = temp;
            }
        }
        return line;
    }

    /**
     * Package-private, so only classes in com.tormelin.common.netprotocol can implement it.
     */
    abstract void parseData(byte[] data);

    public static class Pagination implements Serializable {
        private static final long serialVersionUID = 1L;
        public int                recordNum;        // 记录总数
        public int                pageSize;         // 每页条数
        public int                pageIndex;        // 当前页码
        public int                pageNum;          // 总页数

        /**
         * Copies all four counters; a null argument leaves this object unchanged.
         */
        public void setPageInfo(Pagination pagination) {
            if (pagination != null) {
                this.recordNum = pagination.recordNum;
                this.pageSize = pagination.pageSize;
                this.pageIndex = pagination.pageIndex;
                this.pageNum = pagination.pageNum;
            }
        }

        public String toString() {
            return (new StringBuilder()).append("recordNum: ").append(recordNum).append(", ").append("pageSize: ").append(pageSize)
                    .append(", pageIndex: ").append(pageIndex).append(", pageNum: ").append(pageNum).toString();
        }
    }
}
