/*
 * Android ViewModel behind the account screens. It fetches the user profile, the sign-in calendar,
 * a popup and coupon data, and it handles profile edits, phone binding, password change and
 * several login flows. The shared UserInfoLiveData singleton is the hub: network callbacks write
 * the latest UserInfoData into it, and most of those writes are also saved to BookCache, so a
 * later loadUserInfo can show the stored user before the network answers. Screen data goes out
 * through lazily created MutableLiveData fields, while one-shot actions report back through an
 * ActionCallback. The sign status, popup and coupon requests are chained from the first successful
 * loadUserInfo reply, so they do not run until that reply arrives.
 */
package com.tormelin.reader.viewmodel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.R;
import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.apilib.data.DataLoader;
import com.tormelin.apilib.loader.PullCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.beandata.user.UserPage;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.db.cache.BookCache;
import com.tormelin.commonlib.db.cache.Callback;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.db.entry.UserEntry;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.ParameterizedTypeImpl;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.user.UserInfoLiveData;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.AppConfigStore;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.mapper.UserMapper;
import com.tormelin.reader.net.TypedResponseParser;
import com.tormelin.reader.net.response.LoginResponse;
import com.tormelin.reader.net.response.Response_1023;
import com.tormelin.reader.util.CryptoHelper;
import com.tormelin.reader.utils.TimeUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Keeps no request state of its own beyond userLoaded. Each call builds a fresh UrlBuilder and
 * hands the URL, a callback and a parser to the DataPuller singleton, which delivers the reply to
 * that callback.
 */
public class AccountViewModel extends ViewModel {

    /**
     * Parameter names that updateProfile callers put in the map. On success, onData looks for
     * these same keys to copy the nickname and sex into the cached user.
     */
    public static String nickNameKey = "nkname";
    public static String sexKey = "sexy";

    /**
     * Further profile keys that are only sent to the server. updateProfile does not copy them back
     * into the cached user.
     */
    public static String provinceKey = "Province";
    public static String cityKey = "City";
    public static String birthdayKey = "Birthday";
    public static String countryKey = "Country";

    /**
     * Set on the first successful loadUserInfo reply, so the sign status, popup and coupon loads
     * run once per ViewModel instance rather than on every profile refresh.
     */
    private boolean userLoaded = false;
    /**
     * Process-wide user holder, fetched once in the constructor. Every method reads and writes the
     * current user through it.
     */
    private UserInfoLiveData userInfoCache;

    /**
     * Carries server descriptions for display. It is set only when loadUserInfo receives status
     * 10012.
     */
    private MutableLiveData<String> messageLive;
    private MutableLiveData<List<TalkEntry>> talkListLive;
    /**
     * Receives the coupon result from loadAction. It gets null when AppConfigStore reports the
     * coupon date as today, on transport error, or on a non-success status.
     */
    private MutableLiveData<Action_500371> actionLive;
    /**
     * Gets the 6002 data only while today is still unsigned. Null means there is nothing to
     * prompt.
     */
    private MutableLiveData<Response_6002> signStatusLive;
    private MutableLiveData<Response_6001> signResultLive;
    /**
     * Gets the 6002 data from loadSignInfo unfiltered, unlike signStatusLive.
     */
    private MutableLiveData<Response_6002> signInfoLive;
    /**
     * Holds the popup loaded by loadPopup, or null on error or a non-success status.
     */
    private MutableLiveData<Response_40034> popupLive;
    private MutableLiveData<Integer> intState;
    private MutableLiveData<Integer> intLive = null;

    /**
     * Each getter creates its LiveData on first call, so observers and network callbacks share one
     * instance whichever reaches it first.
     */
    public MutableLiveData<String> getMessageLive() {
        if (null == messageLive) {
            messageLive = new MutableLiveData<>();
        }
        return messageLive;
    }

    public MutableLiveData<List<TalkEntry>> getTalkList() {
        if (null == talkListLive) {
            talkListLive = new MutableLiveData<>();
        }
        return talkListLive;
    }

    public MutableLiveData<Action_500371> getActionLive() {
        if (null == actionLive) {
            actionLive = new MutableLiveData<>();
        }
        return actionLive;
    }

    public MutableLiveData<Response_6002> getSignStatus() {
        if (null == signStatusLive) {
            signStatusLive = new MutableLiveData<>();
        }
        return signStatusLive;
    }

    public MutableLiveData<Response_40034> getPopup() {
        if (null == popupLive) {
            popupLive = new MutableLiveData<>();
        }
        return popupLive;
    }

    public MutableLiveData<Response_6001> getSignResult() {
        if (null == signResultLive) {
            signResultLive = new MutableLiveData<>();
        }
        return signResultLive;
    }

    public MutableLiveData<Response_6002> getSignInfo() {
        if (null == signInfoLive) {
            signInfoLive = new MutableLiveData<>();
        }
        return signInfoLive;
    }

    public MutableLiveData<Integer> getIntState() {
        if (null == intState) {
            intState = new MutableLiveData<>();
        }
        return intState;
    }

    public MutableLiveData<Integer> getIntLive() {
        if (null == intLive) {
            intLive = new MutableLiveData<>();
        }
        return intLive;
    }

    /**
     * Binds to the shared singleton, so every instance of this ViewModel sees and changes the same
     * user.
     */
    public AccountViewModel() {
        userInfoCache = UserInfoLiveData.getInstance();
    }

    public UserInfoLiveData getUserCache() {
        return userInfoCache;
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // Returns at once, with no cache read and no request, unless AppMetaUtils.matchesMask
        // accepts these two constants.
        if (!AppMetaUtils.matchesMask(112233, 1500)) {
            return;
        }
        // When nothing is cached yet, the first stored UserEntry is shown while the network
        // request is in flight. An entry whose createTime falls outside TimeUtils' window has
        // isBlocked cleared before it is mapped.
        if (getUserCache().getValue() == null) {
            BookCache.getInstance().loadFirstEntry(new Callback<UserEntry>() {
                @Override
                public void onResult(UserEntry entry) {
                    if (entry != null) {
                        if (!TimeUtils.isWithinWindow(entry.createTime)) {
                            entry.isBlocked = false;
                        }
                        getUserCache().setValue(UserMapper.toUserInfo(entry));
                    }
                }
            });
        }
        DataLoader loader = DataPuller.getInstance();
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode1001);
        DataCallback<UserInfoData> callback = new DataCallback<UserInfoData>() {
            @Override
            public void onError(String tag, int code) {

            }

            @Override
            public void onData(String tag, BaseData<UserInfoData> data) {
                // On success the user is saved to BookCache and pushed to the cache. The first
                // such reply also chains the sign status, popup and coupon loads.
                // loadRealNameState sits outside the try, so it runs after every success even if
                // data.get() threw or returned null.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    try {
                        UserInfoData value = data.get();
                        if (value != null) {
                            BookCache.getInstance().saveEntry(UserMapper.toUserEntry(value));
                            getUserCache().setValue(value);
                            // Because userLoaded is checked and set here, later refreshes (for
                            // example the one signIn triggers) do not repeat the three chained
                            // loads.
                            if (!userLoaded) {
                                userLoaded = true;
                                loadSignStatus();
                                loadPopup();
                                loadAction();
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    loadRealNameState(loader);
                } else if (data.StatusCode == 10012) {
                    UserInfoManager.getInstance().clearUserInfo();
                    loadUserInfo();
                    getMessageLive().setValue(data.Description);
                }
            }
        };

        // Turns the body into text with the platform default charset and parses it with fastjson
        // into a UserPage.
        Parser<UserPage> parser = new Parser<UserPage>() {
            @Override
            public UserPage analysis(byte[] data) {
                String json = new String(data);
                UserPage value = JSON.parseObject(json, UserPage.class);
                return value;
            }
        };
        loader.pullData(url, callback, parser);
    }

    /**
     * 加载半屏弹窗
     */
    private void loadPopup() {
        // Uses the context-plus-true UrlBuilder form, as the sign requests do. Every outcome posts
        // a value: the popup on success, null on error or any other status.
        DataLoader loader = DataPuller.getInstance();
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext, true);
        String url = builder.buildUrlWithAction(40034);
        DataCallback<Response_40034> callback = new DataCallback<Response_40034>() {
            @Override
            public void onError(String tag, int code) {
                getPopup().setValue(null);
            }

            @Override
            public void onData(String tag, BaseData<Response_40034> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getPopup().setValue(data.get());
                } else {
                    getPopup().setValue(null);
                }
            }
        };
        TypedDataParser<Response_40034> parser = new TypedDataParser<>(Response_40034.class);
        loader.pullData(url, callback, parser);
    }

    /**
     * 加载折扣券
     */
    private void loadAction() {
        // Skips the request when AppConfigStore reports the coupon date as today, but still posts
        // null so observers get an answer.
        if (AppConfigStore.getInstance().isCouponDateToday()) {
            getActionLive().setValue(null);
            return;
        }

        DataLoader loader = DataPuller.getInstance();
        UrlBuilder builder = new UrlBuilder();
        // maxId is 0 once AppConfig.configLoaded is true, otherwise the stored coupon maximum. For
        // example, configLoaded false with a stored maximum of 37 sends maxId=37.
        builder.putParam("maxId", AppConfig.configLoaded ? 0 : AppConfigStore.getInstance().getCouponMax());
        String postUrl = builder.buildUrlWithAction(500371);
        loader.pullData(postUrl, new DataCallback<Action_500371>() {
            @Override
            public void onError(String tag, int code) {
                getActionLive().setValue(null);
            }

            @Override
            public void onData(String key, BaseData<Action_500371> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Action_500371 value = data.get();
                    getActionLive().setValue(value);
                } else {
                    getActionLive().setValue(null);
                }
            }
        }, new TypedDataParser<Action_500371>(Action_500371.class));

    }

    /**
     * 加载签到状态
     */
    private void loadSignStatus() {
        // If the cached user is already marked signed in, this posts null and sends no request. A
        // null cached user falls through to the request.
        if (getUserCache().getValue() != null && getUserCache().getValue().signIn) {
            getSignStatus().setValue(null);
            return;
        }
        DataLoader loader = DataPuller.getInstance();
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext, true);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode6002);
        DataCallback<Response_6002> callback = new DataCallback<Response_6002>() {
            @Override
            public void onError(String tag, int code) {

            }

            @Override
            public void onData(String tag, BaseData<Response_6002> data) {
                // A server reply with hasSigned also maps to null, so signStatusLive carries data
                // only while a sign-in is still possible. Transport errors and non-success codes
                // post nothing, leaving the previous value.
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    if (data.get().hasSigned) {
                        getSignStatus().setValue(null);
                    } else {
                        getSignStatus().setValue(data.get());
                    }
                }
            }
        };
        // Parses the envelope with fastjson using a parameterized BaseData<Response_6002> type,
        // then annotates each SignItem before the callback sees it.
        Parser<BaseData<Response_6002>> parser =
                bytes -> {
                    Type type = ParameterizedTypeImpl.of(Response_6002.class);
                    BaseData result = JSON.parseObject(bytes, type);
                    Response_6002 response_6002 = (Response_6002) result.get();
                    boolean isPostToday = false;
                    if (response_6002 != null && response_6002.items != null) {
                        // dayFlag marks each item's position relative to today: -1 before the
                        // first isToday item, 1 on any isToday item, 2 after it. For example,
                        // isToday values [false, false, true, false] give [-1, -1, 1, 2]; if no
                        // item is today, all items get -1.
                        for (Response_6002.SignItem signItem : response_6002.items) {
                            if (signItem.isToday) {
                                signItem.dayFlag = 1;
                                isPostToday = true;
                            } else if (!isPostToday) {
                                signItem.dayFlag = -1;
                            } else {
                                signItem.dayFlag = 2;
                            }
                            // Each total is the base gain plus the sign-card gain, computed for
                            // gift, JiFen and money. For example, gainGift 5 with signCardGainGift
                            // 3 gives a total of 8.
                            signItem.setTotalGainGift(signItem.gainGift + signItem.signCardGainGift);
                            signItem.setTotalGainJiFen(signItem.gainJiFen + signItem.signCardGainJiFen);
                            signItem.setTotalGainMoney(signItem.gainMoney + signItem.signCardGainMoney);
                        }
                        // Only the final item is marked isLastDay; the size check keeps an empty
                        // list from indexing -1.
                        if (response_6002.items.size() > 0) {
                            response_6002.items.get(response_6002.items.size() - 1).isLastDay = true;
                        }
                    }
                    return result;
                };
        loader.pullData(url, callback, parser);
    }

    private void loadRealNameState(DataLoader loader) {
        // Called after each successful profile reply, reusing the same loader. The callback is a
        // plain PullCallback, and Response_1023 decodes the body itself.
        UrlBuilder builder = new UrlBuilder(false);
        String url = builder.buildUrlWithAction(1023);
        PullCallback<Response_1023> callback = new PullCallback<Response_1023>() {
            @Override
            public void onError(String s, int i) {
            }

            @Override
            public void onPulled(String s, Response_1023 response) {
                // Only resultState 10000 updates hasRealName. The field is written on the cached
                // object without setValue, so observers are not notified until the next setValue
                // on the cache.
                if (response.resultState == 10000) {
                    UserInfoData userInfoData = getUserCache().getValue();
                    if (userInfoData != null) {
                        userInfoData.hasRealName = response.hasRealName;
                    }
                }
            }
        };
        // 实名制
        Parser<Response_1023> parser = new Parser<Response_1023>() {
            @Override
            public Response_1023 analysis(byte[] data) {
                // Hands the raw bytes straight to the Response_1023 constructor, which does the
                // parsing.
                return new Response_1023(data);
            }
        };
        loader.pullData(url, callback, parser);
    }

    /**
     * 签到
     */
    public void signIn() {
        // Sends no request when the cached user is already marked signed in. Unlike
        // loadSignStatus, nothing is posted in that case.
        if (getUserCache().getValue() != null && getUserCache().getValue().signIn) {
            return;
        }
        DataLoader loader = DataPuller.getInstance();
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext, true);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode6001);
        DataCallback<Response_6001> callback = new DataCallback<Response_6001>() {
            @Override
            public void onError(String tag, int code) {
                // Every transport error, whatever its code, shows the no-network toast.
                ToastUtils.showShortText(AppConfig.appContext.getString(R.string.no_net_toast));
            }

            @Override
            public void onData(String tag, BaseData<Response_6001> data) {
                // Success is checked against 10000 directly here. The cached user is flagged
                // signIn, republished and saved before loadUserInfo refreshes it from the server,
                // so a later loadSignStatus call sees the flag and posts null.
                if (data != null && data.StatusCode == 10000) {
                    UserInfoData value = getUserCache().getValue();
                    if (value != null) {
                        value.signIn = true;
                        getUserCache().setValue(value);
                        BookCache.getInstance().saveEntry(UserMapper.toUserEntry(value));
                    }
                    loadUserInfo();
                    // signResultLive receives the reply and the server message is toasted. Codes
                    // other than 10000 do nothing at all.
                    getSignResult().setValue(data.get());
                    ToastUtils.showShortText(data.get().msg);
                }
            }
        };
        TypedDataParser<Response_6001> parser = new TypedDataParser<>(Response_6001.class);
        loader.pullData(url, callback, parser);
    }

    /**
     * 加载签到信息
     */
    public void loadSignInfo() {
        // Sends the same request with the same parser as loadSignStatus, but posts the result
        // unfiltered to signInfoLive and has no signIn shortcut.
        DataLoader loader = DataPuller.getInstance();
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext, true);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode6002);
        DataCallback<Response_6002> callback = new DataCallback<Response_6002>() {
            @Override
            public void onError(String tag, int code) {

            }

            @Override
            public void onData(String tag, BaseData<Response_6002> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    getSignInfo().setValue(data.get());
                }
            }
        };
        // Same parsing and annotation as in loadSignStatus; a change to the dayFlag or total rules
        // has to be made in both places.
        Parser<BaseData<Response_6002>> parser =
                bytes -> {
                    Type type = ParameterizedTypeImpl.of(Response_6002.class);
                    BaseData result = JSON.parseObject(bytes, type);
                    Response_6002 response_6002 = (Response_6002) result.get();
                    boolean isPostToday = false;
                    if (response_6002 != null && response_6002.items != null) {
                        for (Response_6002.SignItem signItem : response_6002.items) {
                            if (signItem.isToday) {
                                signItem.dayFlag = 1;
                                isPostToday = true;
                            } else if (!isPostToday) {
                                signItem.dayFlag = -1;
                            } else {
                                signItem.dayFlag = 2;
                            }
                            signItem.setTotalGainGift(signItem.gainGift + signItem.signCardGainGift);
                            signItem.setTotalGainJiFen(signItem.gainJiFen + signItem.signCardGainJiFen);
                            signItem.setTotalGainMoney(signItem.gainMoney + signItem.signCardGainMoney);
                        }
                        if (response_6002.items.size() > 0) {
                            response_6002.items.get(response_6002.items.size() - 1).isLastDay = true;
                        }
                    }
                    return result;
                };
        loader.pullData(url, callback, parser);
    }

    /**
     * 修改昵称，性别等资料
     */
    public void updateProfile(final Map<String, String> params) {
        // Form with no callback: on success only the cache and BookCache are updated.
        updateProfile(params, null);
    }

    /**
     * Sends params to api 30011; on success it copies the nickname and sex entries into the cached
     * user and saves it.
     */
    public void updateProfile(final Map<String, String> params, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        // Each map entry becomes one request parameter; a null or empty map sends no profile
        // fields.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                builder.putParam(item.getKey(), item.getValue());
            }
        }
        String url = builder.buildUrlWithAction(ApiCodes.apiCode30011);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<BaseData<Void>> callback1 = new DataCallback<BaseData<Void>>() {
            @Override
            public void onError(String tag, int code) {
                // A transport error reports the generic net_error string, not the server's
                // wording.
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getString(R.string.net_error));
                }
            }

            @Override
            public void onData(String tag, BaseData<BaseData<Void>> data) {
                // onFailed is called whenever the reply carries a non-empty Description, before
                // the status code is examined.
                if (data != null && !TextUtils.isEmpty(data.Description)) {
                    if (callback != null) {
                        callback.onFailed(data.Description);
                    }
                }

                if (data != null && data.StatusCode == BaseData.SUCCESS_CODE) {
                    UserInfoData value = getUserCache().getValue();
                    if (value != null) {
                        if (params.containsKey(nickNameKey)) {
                            value.nickName = params.get(nickNameKey);
                        }
                        if (params.containsKey(sexKey)) {
                            try {
                                // sex is parsed as an Integer. A non-numeric value is logged and
                                // the old sex kept, while the nickname change and the save still
                                // go ahead.
                                value.sex = Integer.valueOf(params.get(sexKey));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        // The cache is republished, then onSuccess fires, then BookCache is
                        // written. All three happen only when a user is cached.
                        getUserCache().setValue(value);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        BookCache.getInstance().saveEntry(UserMapper.toUserEntry(value));
                    }
                }
            }
        };
        TypedDataParser<Void> parser = new TypedDataParser<>(Void.class);
        loader.pullData(url, callback1, parser);
    }


    public void sendBindPhoneCode(final String phoneNum, final ActionCallback callback) {
        // When no user is cached nothing is sent and the callback is never called. The account
        // parameter comes from the cached user.
        UserInfoData userInfo = getUserCache().getValue();
        if (userInfo == null) {
            return;
        }
        String account = userInfo.account;
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        builder.putParam("Phone", phoneNum);
        builder.putParam("account", account);
        String url = builder.buildUrlWithAction(50013);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<BaseData<Void>> callback1 = new DataCallback<BaseData<Void>>() {
            @Override
            public void onData(String tag, BaseData<BaseData<Void>> data) {
                if (data != null) {
                    // Success and server-side failure both go to the callback; a null reply calls
                    // neither.
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed(data.Description);
                    }
                }
            }

            @Override
            public void onError(String s, int i) {
                callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
            }
        };
        TypedDataParser<Void> parser = new TypedDataParser<>(Void.class);
        loader.pullData(url, callback1, parser);
    }

    public void verifyBindSms(String sms, String phoneNum, final ActionCallback callback) {
        // Same early return as sendBindPhoneCode when no user is cached. The request carries the
        // cached account and smsCode.
        if (getUserCache().getValue() == null) {
            return;
        }
        String account = getUserCache().getValue().account;
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        builder.putParam("account", account);
        builder.putParam("smsCode", sms);
        String url = builder.buildUrlWithAction(50014);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<BaseData<Void>> callback1 = new DataCallback<BaseData<Void>>() {
            @Override
            public void onData(String s, BaseData<BaseData<Void>> data) {
                if (data != null && data.StatusCode == BaseData.SUCCESS_CODE) {
                    // A confirmed binding reloads the profile from the server, so the cache
                    // reflects the server's view of the account.
                    loadUserInfo();
                }
                // The callback gets onSuccess once the server confirms the binding, otherwise
                // onFailed with the server description.
                if (callback != null) {
                    if (data != null) {
                        if (data.StatusCode == BaseData.SUCCESS_CODE) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(data.Description);
                        }
                    }
                }
            }

            @Override
            public void onError(String s, int i) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.net_error));
                }
            }
        };
        TypedDataParser<Void> parser = new TypedDataParser<>(Void.class);
        loader.pullData(url, callback1, parser);
    }

    /**
     * 修改密码
     */
    public void changePassword(String pwdOld, String pwdNew, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        // The old password is encrypted and sent only when it is non-empty, so an empty pwdOld
        // omits oldpwd. The new password always goes through the same CryptoHelper call.
        if (!TextUtils.isEmpty(pwdOld)) {
            builder.putParam("oldpwd", CryptoHelper.getInstance().encrypt("n7=7=7d", pwdOld));
        }
        builder.putParam("Pwd", CryptoHelper.getInstance().encrypt("n7=7=7d", pwdNew));
        String url = builder.buildUrlWithAction(605);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<Void> callback1 = new DataCallback<Void>() {
            @Override
            public void onError(String tag, int code) {
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getString(R.string.no_net_toast));
                }
            }

            @Override
            public void onData(String tag, BaseData<Void> data) {
                if (data != null) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        UserInfoData userInfoData = getUserCache().getValue();
                        if (userInfoData != null) {
                            // A successful change clears isAutoAccount on the cached user.
                            // onSuccess is called only when a user is cached, and BookCache is not
                            // updated here.
                            userInfoData.isAutoAccount = false;
                            getUserCache().setValue(userInfoData);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(data.Description);
                        }
                    }
                }
            }
        };
        TypedDataParser<Void> parser = new TypedDataParser<>(Void.class);
        loader.pullData(url, callback1, parser);
    }

    /**
     * 账号密码登录
     */
    public void login(String userName, String pwd, final ActionCallback callback) {

        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        // The account name is lowercased before sending. The password goes through the same
        // CryptoHelper call and constant as changePassword.
        builder.putParam("Account", userName.toLowerCase());
        builder.putParam("pwd", CryptoHelper.getInstance().encrypt("n7=7=7d", pwd));
        String url = builder.buildUrlWithAction(6010);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<UserInfoData> callback1 = new DataCallback<UserInfoData>() {
            @Override
            public void onError(String s, int i) {
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getString(R.string.no_net_toast));
                }
            }

            @Override
            public void onData(String s, BaseData<UserInfoData> data) {
                if (data != null) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        // Takes the first element of ResponseObject as the logged-in user.
                        UserInfoData value = data.ResponseObject.get(0);
                        // The analytics event is logged with the user id only when there was no
                        // cached user or the id differs, so logging in again as the same user logs
                        // nothing.
                        if (getUserCache().getValue() == null || getUserCache().getValue().userId != value.userId) { // 登录的是另一个用户
                            AnalyticsManager.logEvent(String.valueOf(value.userId));
                        }
                        getUserCache().setValue(value);
                        if (callback != null)
                            callback.onSuccess();
                        // The order is the cache first, then the callback, then BookCache.
                        BookCache.getInstance().saveEntry(UserMapper.toUserEntry(value));
                    } else if (callback != null) {
                        callback.onFailed(data.Description);
                    }
                }
            }
        };
        Parser<UserPage> parser = new Parser<UserPage>() {
            @Override
            public UserPage analysis(byte[] data) {
                String json = new String(data);
                UserPage value = JSON.parseObject(json, UserPage.class);
                return value;
            }
        };
        loader.pullData(url, callback1, parser);
    }


    /**
     * 第三方登录
     */
    public void loginThird(int type, final String exId, final String token, final ActionCallback callback) {
        // Success here is resultState 10000 on a LoginResponse. It stores only sID through
        // AppConfigStore.saveUserSession and leaves the user cache and BookCache untouched.
        UrlBuilder builder = new UrlBuilder(false);
        builder.putParam("Type", type);
        builder.putParam("Exid", exId);
        builder.putParam("AccessToken", token);
        // The app's package name is sent along with the platform type, external id and access
        // token.
        builder.putParam("package", AppConfig.appContext.getPackageName());
        String url = builder.buildUrlWithAction(603);
        DataLoader loader = DataPuller.getInstance();
        PullCallback<LoginResponse> callback1 = new PullCallback<LoginResponse>() {
            @Override
            public void onError(String s, int i) {
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getString(R.string.net_error));
                }
            }

            @Override
            public void onPulled(String s, LoginResponse response) {
                if (response.resultState == 10000) {
                    AppConfigStore.getInstance().saveUserSession(response.sID);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(response.errMsg);
                    }
                }
            }
        };
        Parser<LoginResponse> parser = new TypedResponseParser<>(LoginResponse.class);
        loader.pullData(url, callback1, parser);
    }

    /**
     * 发送短信验证码
     */
    public void sendSmsCode(String phoneNum, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        builder.putParam("Phone", phoneNum);
        String url = builder.buildUrlWithAction(50025);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<BaseData<Void>> callback1 = new DataCallback<BaseData<Void>>() {
            @Override
            public void onError(String s, int i) {
                // A transport error reports an empty message rather than a string resource.
                callback.onFailed("");
            }

            @Override
            public void onData(String s, BaseData<BaseData<Void>> data) {
                if (data != null) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed(data.Description);
                    }
                }
            }
        };
        TypedDataParser<Void> parser = new TypedDataParser<>(Void.class);
        loader.pullData(url, callback1, parser);
    }

    /**
     * 短信验证码登录
     */
    public void loginBySms(String phoneNum, String smsCode, final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder(ApplicationReader.appContext);
        builder.putParam("Phone", phoneNum);
        builder.putParam("SMSCode", smsCode);
        String url = builder.buildUrlWithAction(50035);
        DataLoader loader = DataPuller.getInstance();
        DataCallback<UserInfoData> callback1 = new DataCallback<UserInfoData>() {
            @Override
            public void onError(String s, int i) {
                if (callback != null) {
                    callback.onFailed(ApplicationReader.appContext.getString(R.string.net_error));
                }
            }

            @Override
            public void onData(String s, BaseData<UserInfoData> data) {
                if (data != null) {
                    if (data.StatusCode == BaseData.SUCCESS_CODE) {
                        // Same success path as login, minus the analytics event: the first
                        // ResponseObject element becomes the cached user, then the callback fires,
                        // then BookCache is written.
                        UserInfoData value = data.ResponseObject.get(0);
                        getUserCache().setValue(value);
                        if (callback != null)
                            callback.onSuccess();

                        BookCache.getInstance().saveEntry(UserMapper.toUserEntry(value));
                    } else if (callback != null) {
                        callback.onFailed(data.Description);
                    }
                }
            }
        };
        Parser<UserPage> parser = new Parser<UserPage>() {
            @Override
            public UserPage analysis(byte[] data) {
                String json = new String(data);
                UserPage value = JSON.parseObject(json, UserPage.class);
                return value;
            }
        };
        loader.pullData(url, callback1, parser);
    }

}
