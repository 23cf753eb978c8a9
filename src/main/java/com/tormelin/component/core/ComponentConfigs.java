/*
 * Holds app, user, network and device settings shared across components as public fields.
 * Chainable setters return this, so calls can be strung together. Most values start empty or zero
 * until set, while deviceModel and osVersion are read from Build when an instance is created. The
 * gaid is also written to the private cdComponent preferences, which GaidLoader reads back and
 * refreshes.
 */
package com.tormelin.component.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public final class ComponentConfigs {

    /**
     * Language ids 0 through 6 for langId; LANG_ID_0 is the default.
     */
    public static final int LANG_ID_6 = 6;
    public static final int LANG_ID_5 = 5;
    public static final int LANG_ID_4 = 4;
    public static final int LANG_ID_3 = 3;
    public static final int LANG_ID_2 = 2;
    public static final int LANG_ID_1 = 1;
    public static final int LANG_ID_0 = 0;

    // 应用ID
    public String appId = "";
    // 应用Key
    public String appKey = "";

    // 业务线标识
    public String productX = "";

    // 核心版本号
    public String coreVersion = "";

    public String mt = "4";


    // 语言
    public int langId = LANG_ID_0;

    // 渠道号
    public String channel = "";

    // 用户标识
    public String guid = "";

    // 扩展用户标识
    public String xguid = "";

    // 会话标识
    public String sid = "";

    // 登录用户ID
    public String userId = "";

    // 上行域名Host
    public String httpHost = "";

    // Service API基础路径
    public String httpPath = "";

    // Service API完整地址
    public String httpBaseUrl = "";


    /**
     * Default density value, used until setDpi replaces it.
     */
    public int dpi = 330;

    // 设备型号
    public String deviceModel = Build.MODEL;

    // 屏幕宽轴素数
    public int screenWidth = 0;

    // 屏幕长轴素数
    public int screenHeight = 0;

    // 系统版本
    public String osVersion = Build.VERSION.RELEASE;

    // 应用版本号
    public String appVersion = "";

    // 应用版本
    public int appVersionCode = 0;

    // 设备标识
    public String androidId = "";

    // 设备广告标识
    public String gaid = "";

    public ComponentConfigs setLangId(int langId) {
        this.langId = langId;
        return this;
    }

    public ComponentConfigs setExtra(String extra) {
        return this;
    }

    public ComponentConfigs setAppId(String appId){
        this.appId=appId;
        return this;
    }

    /**
     * Sets both fields in one call; setAppId alone leaves appKey as it was.
     */
    public ComponentConfigs setAppIdAndKey(String appId,String appKey){
        this.appId=appId;
        this.appKey=appKey;
        return this;
    }

    public String getGaid() {
        return gaid;
    }

    /**
     * Updates the field, then saves it under the key gaid in the same preferences GaidLoader
     * reads. commit writes synchronously and blocks the calling thread until the write completes.
     * The context must not be null.
     */
    public void setGaid(Context context, String gaid) {
        this.gaid = gaid;

        // 缓存到本地设备
        SharedPreferences sp = context.getSharedPreferences("cdComponent", Context.MODE_PRIVATE);
        sp.edit().putString("gaid", this.gaid).commit();
    }

    public ComponentConfigs setDpi(int dpi) {
        this.dpi = dpi;
        return this;
    }

    public ComponentConfigs setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public ComponentConfigs setProductX(String productX) {
        this.productX = productX;
        return this;
    }

    public ComponentConfigs setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
        return this;
    }

    public ComponentConfigs setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public ComponentConfigs setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    public ComponentConfigs setXguid(String xguid) {
        this.xguid = xguid;
        return this;
    }

    public ComponentConfigs setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public ComponentConfigs setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ComponentConfigs setHttpHost(String httpHost) {
        this.httpHost = httpHost;
        return this;
    }

    public ComponentConfigs setHttpPath(String httpPath) {
        this.httpPath = httpPath;
        return this;
    }

    public ComponentConfigs setHttpBaseUrl(String httpBaseUrl) {
        this.httpBaseUrl = httpBaseUrl;
        return this;
    }

    /**
     * The output includes appKey and the user and session ids, but leaves out httpHost, httpPath
     * and dpi. A new field appears here only if it is added to this method by hand.
     */
    @Override
    public String toString() {
        return "CDComponentConfigs{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", productX='" + productX + '\'' +
                ", coreVersion='" + coreVersion + '\'' +
                ", mt='" + mt + '\'' +
                ", langId=" + langId +
                ", channel='" + channel + '\'' +
                ", guid='" + guid + '\'' +
                ", xguid='" + xguid + '\'' +
                ", sid='" + sid + '\'' +
                ", userId='" + userId + '\'' +
                ", httpBaseUrl='" + httpBaseUrl + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appVersionCode=" + appVersionCode +
                ", androidId='" + androidId + '\'' +
                ", gaid='" + gaid + '\'' +
                '}';
    }
}
