/*
 * Drives AdLoader.showAds with two rewarded-video units of AdSdkType.TOUTIAO and logs each
 * callback as a string, in order. Only the second unit's id appears in the success event, so the
 * loader has to pass over the first one without reporting an error. The ad app id is put into the
 * application meta-data beforehand, and the ad is shown inside a container set as the activity's
 * content.
 */
package com.tormelin.listen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.RewardVideoCallback;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.ad.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A "watch an ad" reward video as the paywall, the end page, tasks and the sign-in result ask for it:
 * AdLoader walks the server's ad units through AdvertiseFactory's Toutiao backend over the ad SDK stand-in;
 * a unit without fill falls through to the next, which loads, plays and rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRewardVideoTest {

    @Test
    public void rewardVideoIsLoadedShownAndRewarded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppConfig.appContext is pointed at this activity's application before anything loads.
        AppConfig.appContext = activity.getApplicationContext();
        // The ad app id the SDK helper reads from the manifest's meta-data (TOUTIAO_AAP_ID).
        Bundle meta = new Bundle();
        meta.putString("TOUTIAO_AAP_ID", "5000001");
        // Written into the package info Robolectric reports for this app, so a later lookup of the
        // application meta-data sees the id.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        FrameLayout container = new FrameLayout(activity);
        // The container becomes the content view, so the ad is shown inside an attached view.
        activity.setContentView(container);

        List<AdLoader.AdUnit> units = new ArrayList<>();
        // Units are tried in list order; the second one is expected to succeed.
        for (String id : new String[]{"", "945000001"}) {
            AdLoader.AdUnit unit = new AdLoader.AdUnit();
            unit.sdkType = AdSdkType.TOUTIAO;
            unit.adType = AdType.REWARDED_VIDEO;
            unit.unitId = id;
            units.add(unit);
        }
        final List<String> events = new ArrayList<>();
        // The callback methods are named for video start and end, but they are logged as
        // "rewarded" and "closed"; the expected string uses those labels.
        AdLoader.showAds(container, units, null, 0, new RewardVideoCallback() {
            public void onAdSuccess(AdSdkType s, AdType t, String app, String pos) { events.add("success " + pos); }
            public void onAdError(AdvertiseError e) { events.add("error " + e.errorCode); }
            public void onShown(AdSdkType s, AdType t, String app, String pos) { events.add("shown"); }
            public void onClicked(AdSdkType s, AdType t, String app, String pos) { events.add("clicked"); }
            public void onVideoStart(AdSdkType s, AdType t, String app, String pos) { events.add("rewarded"); }
            public void onVideoEnd(AdSdkType s, AdType t, String app, String pos) { events.add("closed"); }
        });
        // A single idle of the main looper has to carry the load, show, reward and close through
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // The whole list is compared as one string, so order matters and any error event from the
        // first unit would fail the test.
        assertEquals("[success 945000001, shown, rewarded, closed]", events.toString());
    }
}
