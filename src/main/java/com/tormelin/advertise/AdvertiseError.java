/*
 * Carries one ad failure: the SDK, ad type, app id and unit id involved, plus an error code and
 * message, held in public mutable fields and passed to AdCallback.onAdError.
 */
package com.tormelin.advertise;

/**
 * 广告错误
 */
public class AdvertiseError {

    public AdSdkType adSdkType;
    public AdType adType;
    public String adAppId;
    public String adUnitId;
    public int errorCode;
    public String errorMessage;
    public AdvertiseError(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId, int errorCode, String errorMessage) {
        this.adSdkType = adSdkType;
        this.adType = adType;
        this.adAppId = adAppId;
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Builds a debug string in which the three string fields are quoted, so a null one prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "AdvertiseError{" +
                "adSdkType=" + adSdkType +
                ", adType=" + adType +
                ", adAppId='" + adAppId + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
