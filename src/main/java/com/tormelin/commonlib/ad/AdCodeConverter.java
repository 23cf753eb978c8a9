/*
 * Translates the integer codes of the ad protocol into the advertise library's AdSdkType and
 * AdType enums and back, and turns two server payload shapes into AdLoader.AdUnit lists. The
 * int-to-enum methods return null for a code outside their table. The enum-to-int methods return 0
 * for a constant outside theirs. A round trip such as 7 to ADMOB to 7 therefore holds only for
 * codes 1 to 8 for SDKs and 1 to 7 for ad types.
 */
package com.tormelin.commonlib.ad;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.beandata.credit.AdmobInfo;
import com.tormelin.commonlib.net.response.Response_20002_Admob;

import java.util.ArrayList;
import java.util.List;

public class AdCodeConverter {

    /**
     * 按照协议定义转换
     * 1-腾讯  2-百度  3-头条  4-商汤  5-科大讯飞  6-SELF  7-ADMOB  8-TUIA
     */
    public static AdSdkType toSdkType(int adDir) {
        // Any other code, including 0, falls through to null; AdLoader.requestUnit rejects a unit
        // whose sdkType is null, so such a unit is skipped rather than requested.
        switch (adDir) {
            case 1:
                return AdSdkType.TENCENT;
            case 2:
                return AdSdkType.BAIDU;
            case 3:
                return AdSdkType.TOUTIAO;
            case 4:
                return AdSdkType.SENSETIME;
            case 5:
                return AdSdkType.IFLY;
            case 6:
                return AdSdkType.SELF;
            case 7:
                return AdSdkType.ADMOB;
            case 8:
                return AdSdkType.TUIA;
        }
        return null;
    }

    /**
     * 按照协议转换
     * 1-横幅广告  2-信息流广告  3-激励视频广告  4-开屏广告  5-原生视频广告  6-插屏广告  7-普通横幅广告
     */
    public static AdType toAdType(int adType) {
        // Codes outside 1 to 7 give null, which AdLoader.requestUnit treats as an unusable unit.
        switch (adType) {
            case 1:
                return AdType.BANNER;
            case 2:
                return AdType.NATIVE;
            case 3:
                return AdType.REWARDED_VIDEO;
            case 4:
                return AdType.SPLASH;
            case 5:
                return AdType.NATIVE_VIDEO;
            case 6:
                return AdType.INTERSTITIAL;
            case 7:
                return AdType.NORMAL_BANNER;
        }
        return null;
    }


    /**
     * Inverse of toAdType; constants without a code here, such as NONE, give 0.
     */
    public static int adTypeToCode(AdType adType) {
        switch (adType) {
            case BANNER:
                return 1;
            case NATIVE:
                return 2;
            case REWARDED_VIDEO:
                return 3;
            case SPLASH:
                return 4;
            case NATIVE_VIDEO:
                return 5;
            case INTERSTITIAL:
                return 6;
            case NORMAL_BANNER:
                return 7;
        }
        return 0;
    }

    /**
     * Inverse of toSdkType; constants not listed, such as NONE or FACEBOOK, give 0.
     */
    public static int sdkTypeToCode(AdSdkType sdkType) {
        switch (sdkType) {
            case TENCENT:
                return 1;

            case BAIDU:
                return 2;

            case TOUTIAO:
                return 3;

            case SENSETIME:
                return 4;

            case IFLY:
                return 5;

            case SELF:
                return 6;

            case ADMOB:
                return 7;

            case TUIA:
                return 8;
        }
        return 0;
    }

    /**
     * Builds one AdUnit per server entry in the same order, which is the order AdLoader tries them
     * in; a null list gives an empty list, not null. An unknown code leaves sdkType or adType null
     * instead of dropping the entry.
     */
    public static List<AdLoader.AdUnit> fromAdmobUnits(List<Response_20002_Admob.AdvertiseUnit> units) {
        List<AdLoader.AdUnit> list = new ArrayList<>();
        if (units != null) {
            AdLoader.AdUnit unit;
            for (Response_20002_Admob.AdvertiseUnit advertiseUnit : units) {
                unit = new AdLoader.AdUnit();
                unit.sdkType = toSdkType(advertiseUnit.adsdkType);
                unit.adType = toAdType(advertiseUnit.adType);
                unit.unitId = advertiseUnit.AdId;
                unit.ratio = advertiseUnit.ratio;
                list.add(unit);
            }
        }
        return list;
    }

    /**
     * Same mapping as fromAdmobUnits but read from AdmobInfo fields; ratio is copied unchanged and
     * only affects Tencent native units in AdLoader.
     */
    public static List<AdLoader.AdUnit> fromAdmobInfos(List<AdmobInfo> infos) {
        List<AdLoader.AdUnit> list = new ArrayList<>();
        if (infos != null) {
            AdLoader.AdUnit unit;
            for (AdmobInfo info : infos) {
                unit = new AdLoader.AdUnit();
                unit.sdkType = toSdkType(info.adSdkType);
                unit.adType = toAdType(info.adType);
                unit.unitId = info.adId;
                unit.ratio = info.ratio;
                list.add(unit);
            }
        }
        return list;
    }
}
