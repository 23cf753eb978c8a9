/*
 * Shows ads over the activity's content view from an action request. The "advertise" parameter is
 * split into entries, and each entry is parsed into an ad unit whose codes are converted by
 * AdCodeConverter. The units go to AdLoader.showAds together with an AdCallback taken from the
 * handler or, failing that, from the activity.
 */
package com.tormelin.reader.ndaction;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.tormelin.advertise.AdCallback;
import com.tormelin.commonlib.ad.AdCodeConverter;
import com.tormelin.commonlib.ad.AdLoader;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;

import java.util.ArrayList;
import java.util.List;

public class RequestAdvertiseNdAction extends NdAction {
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler ndActionHandler) {
        return shouldUrlLoading(null, request, ndActionHandler);
    }

    @Override
    protected int shouldUrlLoading(WebView view, NdActionRequest request, NdActionHandler ndActionHandler) {
        super.shouldUrlLoading(view, request, ndActionHandler);
        if (getActivity() != null) {
            String param = request.getParam("advertise");
            // The format is "sdk|format|unitId" entries joined by ";". A missing "advertise" param
            // shows nothing.
            if (param == null) {
                return 0;
            }
            // Example: "1|2|abc;3|4|def" yields two units, (1, 2, "abc") and (3, 4, "def"), before
            // their codes are converted.
            String[] adUnits = param.split(";");
            List<AdLoader.AdUnit> units = new ArrayList<>();
            for (String adUnit : adUnits) {
                String[] values = adUnit.split("\\|");
                // An entry with fewer than three fields or with non-numeric codes throws and is
                // skipped. If every entry is bad, showAds is still called with an empty list.
                try {
                    int sdkType = Integer.valueOf(values[0].trim());
                    int adFormatId = Integer.valueOf(values[1].trim());
                    String unitId = values[2].trim();
                    AdLoader.AdUnit unit = new AdLoader.AdUnit();
                    unit.sdkType = AdCodeConverter.toSdkType(sdkType);
                    unit.adType = AdCodeConverter.toAdType(adFormatId);
                    unit.unitId = unitId;
                    units.add(unit);
                } catch (Throwable e) {
                }
            }
            AdCallback adCallback = null;
            // The handler takes precedence over the activity; if neither implements AdCallback,
            // null is passed.
            if (ndActionHandler instanceof AdCallback) {
                adCallback = (AdCallback) ndActionHandler;
            } else if (getActivity() instanceof AdCallback) {
                adCallback = (AdCallback) getActivity();
            }

            AdLoader.showAds((ViewGroup) getActivity().findViewById(android.R.id.content), units, null, 0, adCallback);
        }
        return 0;
    }

    @Override
    public String getActionType() {
        return "requestadvertise";
    }
}
