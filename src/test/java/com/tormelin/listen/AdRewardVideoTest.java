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
import com.tormelin.advertise.toutiao.AdvertiseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Toutiao backend plays a reward video through the ad SDK stand-in and reports each step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdRewardVideoTest {

    @Test
    public void rewardVideoIsLoadedShownAndRewarded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad app id the SDK helper reads from the manifest's meta-data (TOUTIAO_AAP_ID).
        Bundle meta = new Bundle();
        meta.putString("TOUTIAO_AAP_ID", "5000001");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        FrameLayout container = new FrameLayout(activity);
        final List<String> events = new ArrayList<>();
        AdvertiseImpl ads = new AdvertiseImpl();
        ads.init(activity, "", "");
        boolean accepted = ads.configAdvertise(container, AdSdkType.TOUTIAO, AdType.REWARDED_VIDEO, "945000001", null, new RewardVideoCallback() {
            public void onAdSuccess(AdSdkType s, AdType t, String app, String pos) { events.add("success " + pos); }
            public void onAdError(AdvertiseError e) { events.add("error"); }
            public void onShown(AdSdkType s, AdType t, String app, String pos) { events.add("shown"); }
            public void onClicked(AdSdkType s, AdType t, String app, String pos) { events.add("clicked"); }
            public void onVideoStart(AdSdkType s, AdType t, String app, String pos) { events.add("rewarded"); }
            public void onVideoEnd(AdSdkType s, AdType t, String app, String pos) { events.add("closed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, accepted);
        assertEquals("[success 945000001, shown, rewarded, closed]", events.toString());
    }
}
