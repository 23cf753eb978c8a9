/*
 * Holds one skin's schedule, fonts, colours, package name and download url. SkinUpdateHelper
 * serialises it to disk and compares it against server data. equals and hashCode cover every field
 * except applyTime, so two beans differing only in applyTime count as the same skin. toString and
 * fromString convert to and from a JSON object with the same keys, again without applyTime. isWork
 * and isOutDate decide validity by comparing the current time, formatted with DateFormteString,
 * against beginTime and endTime as plain strings.
 */
package com.tormelin.reader.skin;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinBean implements Serializable {
    /**
     * Fixed so that files written by saveSkin stay readable after the class is rebuilt; changing
     * it makes older saved files fail to load, which the loader treats as no saved skin.
     */
    private static final long serialVersionUID = 1L;

    public int skinId;
    public String beginTime;// 活动开始时间
    public String endTime;// 活动结束时间
    public String topFont;// 顶部字体
    public String topOnFontColor;// 顶部high light
    public String topOffFontColor;// 顶部 字体颜色
    public String bottomFont;// 底部字体
    public String bottomOnFontColor;// 底部高亮字体
    public String bottomOffFontColor;// 底部字体颜色
    public String pageColor;// 背景色
    public String packageName;//皮肤APK包名
    public int applyTime; //应用时间
    public String url;// 请求中apk的url

    /**
     * Fixed-width, with the most significant field first, so string order matches time order;
     * beginTime and endTime must use exactly this form for the comparisons below to mean anything.
     */
    private static final String DateFormteString = "yyyy-MM-dd HH:mm:ss";

    @Override
    public String toString() {
        // applyTime is not written, so it does not survive a round trip through fromString.
        JSONObject jb = new JSONObject();
        try {
            jb.put("skinId", skinId);
            jb.put("beginTime", beginTime);
            jb.put("endTime", endTime);
            jb.put("topFont", topFont);
            jb.put("topOnFontColor", topOnFontColor);
            jb.put("topOffFontColor", topOffFontColor);
            jb.put("bottomFont", bottomFont);
            jb.put("bottomOnFontColor", bottomOnFontColor);
            jb.put("bottomOffFontColor", bottomOffFontColor);
            jb.put("pageColor", pageColor);
            jb.put("packageName", packageName);
            jb.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();

    }

    public static SkinBean fromString(String str) {
        // Null or empty input gives null without parsing.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        JSONObject jb;
        SkinBean bean = null;
        try {
            jb = new JSONObject(str);
            // The bean is created before the required keys are read, so if get or getString throws
            // for a missing key, the partly filled bean is still returned rather than null; only
            // unparsable JSON leaves the result null.
            bean = new SkinBean();
            // opt returns null for absent keys, leaving those optional fields null.
            bean.beginTime = (String) jb.opt("beginTime");
            bean.endTime = (String) jb.opt("endTime");
            bean.topFont = (String) jb.opt("topFont");
            bean.topOnFontColor = (String) jb.opt("topOnFontColor");
            bean.topOffFontColor = (String) jb.opt("topOffFontColor");
            bean.bottomFont = (String) jb.opt("bottomFont");
            bean.bottomOnFontColor = (String) jb.opt("bottomOnFontColor");
            bean.bottomOffFontColor = (String) jb.opt("bottomOffFontColor");
            bean.pageColor = (String) jb.opt("pageColor");
            // skinId, packageName and url are required: get and getString throw JSONException when
            // they are absent.
            bean.skinId = (Integer) jb.get("skinId");
            bean.packageName = jb.getString("packageName");
            bean.url = jb.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, using the 31 multiplier, with null
        // contributing 0, so equal beans always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((beginTime == null) ? 0 : beginTime.hashCode());
        result = prime * result + ((bottomFont == null) ? 0 : bottomFont.hashCode());
        result = prime * result + ((bottomOffFontColor == null) ? 0 : bottomOffFontColor.hashCode());
        result = prime * result + ((bottomOnFontColor == null) ? 0 : bottomOnFontColor.hashCode());
        result = prime * result + ((endTime == null) ? 0 : endTime.hashCode());
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + ((pageColor == null) ? 0 : pageColor.hashCode());
        result = prime * result + skinId;
        result = prime * result + ((topFont == null) ? 0 : topFont.hashCode());
        result = prime * result + ((topOffFontColor == null) ? 0 : topOffFontColor.hashCode());
        result = prime * result + ((topOnFontColor == null) ? 0 : topOnFontColor.hashCode());
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Fields are compared one by one, with null equal only to null; the first mismatch returns
        // false.
        SkinBean other = (SkinBean) obj;
        if (beginTime == null) {
            if (other.beginTime != null)
                return false;
        } else if (!beginTime.equals(other.beginTime))
            return false;
        if (bottomFont == null) {
            if (other.bottomFont != null)
                return false;
        } else if (!bottomFont.equals(other.bottomFont))
            return false;
        if (bottomOffFontColor == null) {
            if (other.bottomOffFontColor != null)
                return false;
        } else if (!bottomOffFontColor.equals(other.bottomOffFontColor))
            return false;
        if (bottomOnFontColor == null) {
            if (other.bottomOnFontColor != null)
                return false;
        } else if (!bottomOnFontColor.equals(other.bottomOnFontColor))
            return false;
        if (endTime == null) {
            if (other.endTime != null)
                return false;
        } else if (!endTime.equals(other.endTime))
            return false;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        if (pageColor == null) {
            if (other.pageColor != null)
                return false;
        } else if (!pageColor.equals(other.pageColor))
            return false;
        if (skinId != other.skinId)
            return false;
        if (topFont == null) {
            if (other.topFont != null)
                return false;
        } else if (!topFont.equals(other.topFont))
            return false;
        if (topOffFontColor == null) {
            if (other.topOffFontColor != null)
                return false;
        } else if (!topOffFontColor.equals(other.topOffFontColor))
            return false;
        if (topOnFontColor == null) {
            if (other.topOnFontColor != null)
                return false;
        } else if (!topOnFontColor.equals(other.topOnFontColor))
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        return true;
    }

    /**
     * Returns true when either bound is null. Otherwise it returns false when now is at or before
     * beginTime, or at or before endTime, so only a moment after both bounds counts as out of
     * date, and a skin whose start is still ahead is not out of date. E.g. with now between
     * beginTime and endTime, the first test fails and the second returns false.
     */
    public boolean isOutDate() {
        if (beginTime == null || endTime == null)
            return true;
        // SimpleDateFormat uses the default time zone, so the stored times are compared as local
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormteString);
        Date date = Calendar.getInstance().getTime();
        String currentDateStr = sdf.format(date);
        if (currentDateStr.compareTo(beginTime) <= 0) {
            return false;
        }

        if (currentDateStr.compareTo(endTime) <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Unlike isOutDate, null bounds mean not working, and a start still ahead also means not
     * working. Both bounds are inclusive: now equal to beginTime or endTime counts as working.
     */
    public boolean isWork() {
        if (beginTime == null || endTime == null)
            return false;
        SimpleDateFormat sdf = new SimpleDateFormat(DateFormteString);
        Date date = Calendar.getInstance().getTime();
        String currentDateStr = sdf.format(date);
        if (currentDateStr == null) {
            return false;
        }
        if (currentDateStr.compareTo(beginTime) < 0 || currentDateStr.compareTo(endTime) > 0) {
            return false;
        }
        return true;
    }

}
