/*
 * Builds one process-wide AdvertiseApi on first use by loading each SDK integration class by name
 * through reflection. The loaded instances are wrapped in a group that fans every call out to
 * them. Classes missing from the build leave null slots, which the group skips, so the app runs
 * with whatever integrations are packaged. Calls that return a value take the first positive one
 * in IMPL_CLASS_NAMES order, and calls with no result go to every member. The group is initialised
 * once with the application context from AppConfig.
 */
package com.tormelin.commonlib.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseApi;
import com.tormelin.advertise.AdCallback;
import com.tormelin.advertise.RewardAd;
import com.tormelin.advertise.RewardAdListener;
import com.tormelin.advertise.SplashListener;
import com.tormelin.commonlib.AppConfig;

public class AdvertiseFactory {
    public static final String TENCENT_IMPL = "com.tormelin.advertise.tencent.AdvertiseImpl";
    public static final String ADMOB_IMPL = "com.tormelin.advertise.admob.AdvertiseImpl";
    public static final String TOUTIAO_IMPL = "com.tormelin.advertise.toutiao.AdvertiseImpl";
    public static final String BAIDU_IMPL = "com.tormelin.advertise.baidu.AdvertiseImpl";
    public static final String FACEBOOK_IMPL = "com.tormelin.advertise.facebook.AdvertiseImpl";
    public static final String IFLY_IMPL = "com.tormelin.iflyadvertise.api.IFlyApiImpl";

    /**
     * Created lazily by getAdvertiser and kept for the life of the process; nothing here resets
     * it.
     */
    static AdvertiseApi instance;

    /**
     * This order sets priority for the group's first-result methods, with FACEBOOK_IMPL asked
     * first and IFLY_IMPL last.
     */
    public static final String[] IMPL_CLASS_NAMES = {FACEBOOK_IMPL, ADMOB_IMPL, TENCENT_IMPL, BAIDU_IMPL, TOUTIAO_IMPL, IFLY_IMPL};

    public static AdvertiseApi getAdvertiser() {
        if (null == instance) {
            // One slot per class name; a slot stays null when its class is missing or cannot be
            // created through its no-arg constructor, and the stack trace is printed instead of
            // failing.
            AdvertiseApi[] list = new AdvertiseApi[IMPL_CLASS_NAMES.length];
            for (int i = 0; i < list.length; i++) {
                try {
                    list[i] = (AdvertiseApi) Class.forName(IMPL_CLASS_NAMES[i]).newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // The group is built even if every slot is null; then every query gives false or null
            // and every action does nothing.
            instance = new AdvertiseGroupImpl(list);
            // Device and channel ids are passed as empty strings to every member.
            instance.init(AppConfig.appContext, "", "");
        }
        return instance;
    }

    private static class AdvertiseGroupImpl implements AdvertiseApi {
        AdvertiseApi[] apis;

        public AdvertiseGroupImpl(AdvertiseApi... apis) {
            this.apis = apis;
        }

        @Override
        public void init(final Context appContext, final String deviceId, String channelId) {
            // Unlike most other methods, exceptions from a member's init are not caught, so one
            // would stop the loop before later members are initialised.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    api.init(appContext, deviceId, channelId);
                }
            }
        }

        @Override
        public boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType rewardVideo, String adId, Object adDataInfo, AdCallback adCallback) {
            // Asks members in order and stops at the first that places the ad; exceptions are not
            // caught here. If no member places it the result is false.
            boolean result = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    result = api.configAdvertise(viewGroup, adSdkType, rewardVideo, adId, adDataInfo, adCallback);
                    if (result) {
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public void requestAd(AdSdkType sdkType, AdType rewardVideo, String value, AdCallback adCallback) {
            // Every member gets the same callback object; a member that throws is skipped and the
            // rest still run.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.requestAd(sdkType, rewardVideo, value, adCallback);
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }

        @Override
        public View getAdView(Context context, int postion, String adStyle, int imgWidth) {
            // Returns the first non-null view in member order; a member that throws counts as
            // having none.
            View result = null;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        result = api.getAdView(context, postion, adStyle, imgWidth);
                    } catch (Throwable e) {
                        continue;
                    }
                    if (result != null) {
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public void bindView(View adContentView, int postion, String Gravitytype) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.bindView(adContentView, postion, Gravitytype);
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }

        @Override
        public boolean isSupportGoogleAds() {
            // True if any member reports Google ad support, checked in member order.
            boolean result = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        result = api.isSupportGoogleAds();
                    } catch (Throwable e) {
                        continue;
                    }
                    if (result) {
                        break;
                    }
                }
            }
            return result;
        }

        @Override
        public void fetchSplashAD(Activity activity, ViewGroup adContainer, View placeholder, String adLoc, SplashListener adLis, AdSdkType adSwitchType) {
            // Action methods like this one reach every non-null member, and an exception from one
            // member does not stop the rest.
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.fetchSplashAD(activity, adContainer, placeholder, adLoc, adLis, adSwitchType);
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }

        @Override
        public void hideAd() {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.hideAd();
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }

        @Override
        public String getAAId() {
            // First non-null id in member order, or null when no member has one.
            String aaId = null;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        aaId = api.getAAId();
                    } catch (Throwable e) {
                        continue;
                    }
                    if (aaId != null) {
                        break;
                    }
                }
            }
            return aaId;
        }

        @Override
        public RewardAd loadRewardAd(Context context, final String adLoc, AdSdkType sdkType, RewardAdListener rewardAdListener, boolean mute) {
            // The first member that returns a reward ad wins; the same listener is handed to every
            // member asked before it.
            RewardAd rewardAd = null;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        rewardAd = api.loadRewardAd(context, adLoc, sdkType, rewardAdListener, mute);
                    } catch (Throwable e) {
                        continue;
                    }
                    if (rewardAd != null) {
                        break;
                    }
                }
            }
            return rewardAd;
        }

        @Override
        public void loadFaceBookNativeAd(Context context, String placementId, ViewGroup nativeAdContainer) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.loadFaceBookNativeAd(context, placementId, nativeAdContainer);
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }

        @Override
        public void onDestroy(Activity activity) {
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        api.onDestroy(activity);
                    } catch (Throwable e) {
                        continue;
                    }
                }
            }
        }

        @Override
        public boolean isSupport(AdSdkType adSdkType, AdType rewardVideo) {
            // The pair counts as supported when any member says so, and a member that throws
            // counts as not supporting it. AdLoader relies on this answer to accept or reject each
            // unit.
            boolean result = false;
            for (AdvertiseApi api : apis) {
                if (api != null) {
                    try {
                        result = api.isSupport(adSdkType, rewardVideo);
                    } catch (Throwable e) {
                        continue;
                    }
                    if (result) {
                        break;
                    }
                }
            }
            return result;
        }
    }
}
