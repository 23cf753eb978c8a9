/*
 * Skin id, package download fields, an activity window given as text times, and colour and font
 * strings for the top bar, the bottom bar and the page.
 */
package com.tormelin.beandata.skin;

import java.io.Serializable;

/**
 * <p>
 * 描述:当前皮肤(40035)
 */
public class Response_40035 implements Serializable {
    public int skinId;
    public String downUrl;// 皮肤包下载地址
    public String skinPackageName;// 皮肤包名
    public String beginTime;// 活动开始时间
    public String endTime;// 活动结束时间
    public String topFont;
    public String topOnFontColor;
    public String topOffFontColor;
    public String bottomFont;
    public String bottomOnFontColor;
    public String bottomOffFontColor;
    public String pageColor;
}
