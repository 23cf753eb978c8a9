package com.tormelin.beandata.skin;

import java.io.Serializable;

/**
 * ResponseObject of 40035 (the current skin).
 */
public class Response_40035 implements Serializable {
    public int skinId;
    public String skinPackageName;
    public String downUrl;
    public String beginTime;
    public String endTime;
    public String pageColor;
    public String topFont;
    public String topOnFontColor;
    public String topOffFontColor;
    public String bottomFont;
    public String bottomOnFontColor;
    public String bottomOffFontColor;
}
