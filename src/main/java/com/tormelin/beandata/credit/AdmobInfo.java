/*
 * Ad slot descriptor holding an id, ad type, SDK type and a float ratio.
 */
package com.tormelin.beandata.credit;

/**
 * Admob广告列表
 */
public class AdmobInfo {

    public String adId;
    public int adType;
    public int adSdkType;
    public float ratio;
}
