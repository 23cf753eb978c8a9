/*
 * Converts a read-mode ad response into AdLoader units using its own four-code table, and maps sdk
 * and ad type pairs back to those codes. Unlike AdCodeConverter, an absent or empty list gives
 * null rather than an empty list.
 */
package com.tormelin.commonlib.ad;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.commonlib.net.response.Response_20002_AdReadMode;
import com.tormelin.commonlib.net.response.Response_20002_AdUnitItem;

import java.util.ArrayList;
import java.util.List;

public class AdUnitConverter {
    public static List<AdLoader.AdUnit> toUnits(Response_20002_AdReadMode adS) {
        if (adS == null || adS.unitIds == null || adS.unitIds.size() == 0) {
            return null;
        }
        List<AdLoader.AdUnit> units = new ArrayList<>();
        AdLoader.AdUnit unit;
        for (Response_20002_AdUnitItem item : adS.unitIds) {
            unit = new AdLoader.AdUnit();
            // Codes other than 1 to 4 leave both types null, and AdLoader rejects such units.
            switch (item.adType) {
                case 1:
                    unit.sdkType = AdSdkType.ADMOB;
                    unit.adType = AdType.REWARDED_VIDEO;
                    break;
                case 2:
                    unit.sdkType = AdSdkType.FACEBOOK;
                    unit.adType = AdType.NATIVE;
                    break;
                case 3:
                    unit.sdkType = AdSdkType.ADMOB;
                    unit.adType = AdType.BANNER;
                    break;
                case 4:
                    unit.sdkType = AdSdkType.BAIDU;
                    unit.adType = AdType.BANNER;
                    break;
            }
            // Keeps only the text before the first '|', so an id "abc|def" becomes "abc"; an id
            // without '|' is kept whole.
            unit.unitId = item.unitId.split("\\|")[0];
            units.add(unit);
        }
        return units;
    }

    /**
     * Pairs outside the four known ones get a code built from enum ordinals, sdk ordinal times
     * 10000 plus ad type ordinal, so ordinals 2 and 3 give 20003. The result therefore depends on
     * the order in which the enums are declared.
     */
    public static int toCode(AdSdkType sdkType, AdType adType) {
        if (sdkType == AdSdkType.ADMOB && adType == AdType.BANNER) {
            return 3;
        } else if (sdkType == AdSdkType.ADMOB && adType == AdType.REWARDED_VIDEO) {
            return 1;
        } else if (sdkType == AdSdkType.FACEBOOK && adType == AdType.NATIVE) {
            return 2;
        } else if (sdkType == AdSdkType.BAIDU && adType == AdType.BANNER) {
            return 4;
        } else {
            return sdkType.ordinal() * 10000 + adType.ordinal();
        }
    }
}
