/*
 * Builds request URLs for the API. Each constructor fills a parameter map with common fields such
 * as session, channel, device ids, versions, screen size, language, time zone and user id. Callers
 * add their own with putParam, may set a target url, then call buildUrl, which merges any query
 * already on the url, signs the whole parameter string through UrlSign and appends the result.
 * appendParams instead adds the unsigned common parameters to any link.
 */
package com.tormelin.commonlib.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.UrlSign;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DeviceIdUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlBuilder {
    // 各个接口请求必带的参数
    private Map params;
    // 当前接口请求协议版本
    private int version = AppConfig.protocolVer;
    /**
     * When empty, buildUrlWithAction uses the shared baseUrl; building also strips any query from
     * this field.
     */
    private String url;

    /**
     * baseUrl is static and read only at build time, so this changes the default host for every
     * builder, including ones already created.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    private static String baseUrl = AppConfig.hostUrlBackup;
    private Context context;

    /**
     * Common values such as the session and user id are read here, so they are the ones current at
     * construction.
     */
    public UrlBuilder(Context context, boolean isNeedShowJson) {
        params = new HashMap();
        this.context = context;
        addCommonParams(context, isNeedShowJson);
    }

    public UrlBuilder(Context context) {
        this(context, true);
    }

    public UrlBuilder() {
        this(com.tormelin.commonlib.AppConfig.appContext);
    }

    public UrlBuilder(boolean isNeedShowJson) {
        this(com.tormelin.commonlib.AppConfig.appContext, isNeedShowJson);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHost(String host) {
        setUrl(host);
    }

    /**
     * Clearing first means a second call, as appendParams makes, drops any parameters the caller
     * had put.
     */
    private void addCommonParams(Context context, boolean isNeedShowJson) {
        // 先清除参数map,再加入公共参数
        params.clear();

        params.put("sid", AppConfigStore.getInstance().getUserSession());
        params.put("chl", com.tormelin.commonlib.AppConfig.channel);
        params.put("guid", AppConfigStore.getUuid());
        params.put("mt", "4");
        params.put("pt", "2");
        params.put("imei", DeviceIdUtils.getDeviceId4(context));
        // version is already set because field initializers run before the constructor body calls
        // this method.
        params.put("ver", version);
        params.put("x", AppConfig.productId);
        params.put("xguid", AppConfigStore.readGuidFromFile());
        params.put("AndroidIdForDeviceGUID", DeviceIdUtils.getUniqueId());
        // fiximei is only sent when non-empty, while imei is put whatever it holds.
        String fiximei = DeviceIdUtils.getDeviceIdNoCheck(com.tormelin.commonlib.AppConfig.appContext);

        if (!TextUtils.isEmpty(fiximei)) {
            params.put("fiximei", fiximei);
        }
        params.put("corever", 2);

        // 获取软件版本
        try {
            // If the package lookup fails, the request simply has no appver.
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            params.put("appver", packageInfo.versionName);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        params.put("sysreleasever", Build.VERSION.RELEASE);

        params.put("device", Build.MODEL);
        // showjson=1 is sent only when asked for; appendParams always passes false.
        if (isNeedShowJson) {
            params.put("showjson", 1);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        putParam("sh", dm.heightPixels);
        putParam("sw", dm.widthPixels);

        putParam("LangId", ResourceUtils.getInteger(R.integer.langid));

        String serviceAppId = ResourceUtils.getString(R.string.service_app_id);
        if (!TextUtils.isEmpty(serviceAppId)) {
            putParam("UniqueAppId", serviceAppId);
        }
        putParam("UtcOffset", AppMetaUtils.getTimezoneOffsetSeconds());

        // 当前用户id
        UserInfoData userInfo = UserInfoManager.getInstance().getUserInfo();
        // No userid is sent when no user info can be loaded.
        if (userInfo != null) {
            putParam("userid", userInfo.userId);
        }
    }

    /**
     * A later put with the same key overwrites the earlier value, common parameters included.
     */
    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public void appendParam(String key, String value) {
        putParam(key, value);
    }

    public void putAllParams(Map params) {
        this.params.putAll(params);
    }

    /**
     * @param actionid 接口的方法号，这个值传入为0，不用显示在URL中
     */
    public String buildUrlWithAction(int actionid) {
        // actionid 0 means no action; a non-zero value stays in the map, so a later build without
        // an action still carries it.
        if (actionid != 0) {
            params.put("actionid", actionid);
        }
        String originParamSting = "";

        // 如果url是带原始参数的地址，则分解出来
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            // For example "path?a=1&b=2" leaves url as "path" and keeps "a=1&b=2&" to prefix the
            // signed string, so a second build finds no query.
            int quertStart = url.lastIndexOf("?");
            originParamSting = url.substring(quertStart + 1) + "&";
            url = url.substring(0, quertStart);
        }

        String requestUrl;
        if (TextUtils.isEmpty(url)) {
            requestUrl = baseUrl;
        } else {
            requestUrl = url;
        }

        // A target containing this hard-coded endpoint is logged and replaced by baseUrl.
        if (!TextUtils.isEmpty(requestUrl) && requestUrl.contains("mpay.host.example/api.aspx")) {
            Log.e("url exception", "url:" + baseUrl + "---" + requestUrl);
            requestUrl = baseUrl;
        }
        // Only what UrlSign returns follows the "?"; if it returns empty, the URL ends with a bare
        // "?".
        StringBuffer paramString = new StringBuffer(requestUrl);
        paramString.append("?");

        // 对请求参数进行加签
        String sign = UrlSign.getSign(originParamSting + buildParamString(), context);
        if (!TextUtils.isEmpty(sign)) {
            paramString.append(sign);
        }
        return paramString.toString();
    }

    public String buildUrl() {
        return buildUrlWithAction(0);
    }

    public String buildUrl(int actionid) {
        return buildUrlWithAction(actionid);
    }

    private String buildParamString() {
        // Parameters come out in HashMap order, which is unspecified; values are URL-encoded, keys
        // are not, and a null value leaves "key=" in the string.
        Iterator iter = params.entrySet().iterator();
        StringBuffer paramString = new StringBuffer();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            paramString.append(entry.getKey());
            paramString.append("=");
            if (entry.getValue() != null) {
                paramString.append(URLEncoder.encode(entry.getValue().toString()));
            } else {
                Log.e("UrlUtils", "getParameterString Value Null");
            }

            paramString.append("&");
        }
        // Drops the final "&"; the map always holds the common parameters here, so at least one
        // entry was written.
        paramString.deleteCharAt(paramString.length() - 1);
        return paramString.toString();
    }

    /**
     * 在URL后添加公共参数
     */
    public String appendParams(Context context, String originalUrl) {
        // Empty or null input gives an empty string.
        if (TextUtils.isEmpty(originalUrl)) {
            return ("");
        }

        // Rebuilds the common parameters without showjson, discarding anything put earlier,
        // actionid included.
        addCommonParams(context, false);

        // 链接后面添加参数
        StringBuffer url = new StringBuffer(originalUrl);
        // Joins with "&" when the link already has a query, otherwise starts one with "?"; these
        // parameters are not signed.
        url.append(originalUrl.contains("?") ? "&" : "?");

        url.append(buildParamString());

        return url.toString();
    }
}
