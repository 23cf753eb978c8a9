/*
 * Drives the welfare page from one Response_3901 snapshot held in welfareData. loadWelfare fetches
 * that snapshot for the logged-in user. updateDayTask, refreshNoviceFirst and
 * toggleDayTaskCarousel each send their own action; on success they edit part of the held snapshot
 * in place and republish the same object so observers are notified. Those three need a snapshot
 * from loadWelfare first; without one they either return early or leave the snapshot unchanged.
 * requestBookOperation is separate and reports only through an ActionCallback. Most replies also
 * show the server's Description as a toast.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.fenberen.pay.base.R;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.newwelfare.DayTaskContentInfo;
import com.tormelin.beandata.newwelfare.Response_3901;
import com.tormelin.beandata.newwelfare.Response_3902;
import com.tormelin.beandata.newwelfare.Response_3903;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.user.UserInfoManager;

import java.util.List;

/**
 * 福利页面数据工具类
 */

public class WelfareViewModel2 extends ViewModel {
    /**
     * 福利中心接口数据
     */
    private MutableLiveData<Response_3901> welfareData;

    public MutableLiveData<Response_3901> getWelfareData() {
        if (welfareData == null) {
            welfareData = new MutableLiveData<>();
        }
        return welfareData;
    }

    /**
     * 加载福利中心页面
     */
    public void loadWelfare() {
        // Without user info nothing is requested, and welfareData keeps its current value.
        if (null == UserInfoManager.getInstance().getUserInfo()) {
            return;
        }
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("userid", UserInfoManager.getInstance().getUserInfo().userId);
        String url = builder.buildUrlWithAction(3901);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_3901>() {
            @Override
            public void onData(String url, BaseData<Response_3901> data) {
                // Any non-null reply is published whatever its StatusCode, after its Description
                // is shown as a toast.
                if (data != null) {
                    ToastUtils.showShortText(data.Description);
                    getWelfareData().setValue(data.get());
                } else {
                    getWelfareData().setValue(null);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                getWelfareData().setValue(null);
            }
        }, new TypedDataParser(Response_3901.class));
    }

    /**
     * 请求更新日常任务状态 已完成任务
     */
    public void updateDayTask(final DayTaskContentInfo dayTaskContent) {
        if (null == dayTaskContent) {
            return;
        }

        // Only tasks with showType 2 are sent; any other task returns without a request.
        if (dayTaskContent.showType != 2) {
            return;
        }

        UrlBuilder builder = new UrlBuilder();
        builder.putParam("TaskId", dayTaskContent.id);
        String url = builder.buildUrlWithAction(3903);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_3903>() {
            @Override
            public void onData(String url, BaseData<Response_3903> data) {
                ToastUtils.showShortText(data.Description);
                Response_3903 response_3903 = data.get();
                if (BaseData.SUCCESS_CODE == data.StatusCode) {
                    try {
                        Response_3901 welfare = getWelfareData().getValue();
                        // A missing snapshot or an empty reply body skips the update. The toast
                        // above has been shown in either case.
                        if (null != welfare && null != response_3903) {
                            List<DayTaskContentInfo> dayTaskContentInfoList = welfare.noviceSecondInfo.dayTaskContentInfo;
                            // 刷新某项Task
                            int index = dayTaskContentInfoList.indexOf(dayTaskContent);
                            // indexOf matches by equals. If the task is no longer in the list,
                            // indexOf returns -1, remove throws, and the catch leaves the snapshot
                            // unpublished. Otherwise the reply's task takes the same position, so
                            // a task at index 2 stays at index 2.
                            dayTaskContentInfoList.remove(index);
                            dayTaskContentInfoList.add(index, response_3903.dayTaskContent);
                            getWelfareData().setValue(welfare);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String url, int errorCode) {
            }
        }, new TypedDataParser(Response_3903.class));
    }

    /**
     * Sends only BookId to action 90177, the same action reportReadProgress uses, which also sends
     * a chapter id.
     */
    public void requestBookOperation(String bookId, final ActionCallback callback){
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("BookId", bookId);
        String url = builder.buildUrlWithAction(ApiCodes.apiCode90177);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> data) {
                ToastUtils.showShortText(data.Description);
                // Any non-success status is reported to onFailed with the no-network string, the
                // same message a transport error produces.
                if (data.StatusCode == BaseData.SUCCESS_CODE && callback != null) {
                    callback.onSuccess();
                }else if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                if (callback != null) {
                    callback.onFailed(AppConfig.appContext.getString(R.string.no_net_toast));
                }
            }
        }, new Parser<BaseData>() {
            @Override
            public BaseData analysis(byte[] result) {
                return parseData(result);
            }

            // Parses the raw bytes straight into BaseData with fastjson, decoding them with the
            // platform default charset; no typed body is extracted.
            public BaseData parseData(byte[] result){
                return JSON.parseObject(new String(result), BaseData.class);
            }
        });
    }

    /**
     * 刷新新手任务第一期
     */
    public void refreshNoviceFirst() {

            // Nothing is requested until loadWelfare has published a snapshot. The callback edits
            // and republishes the object captured here, even if welfareData has since been given
            // another value.
            final Response_3901 welfare = getWelfareData().getValue();
            if (null == welfare) {
                return;
            }

            UrlBuilder builder = new UrlBuilder();
            String url = builder.buildUrlWithAction(3902);
            DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Response_3902>() {
                @Override
                public void onData(String url, BaseData<Response_3902> data) {

                    // 10000 is the success check here. On success the four noviceFirstInfo fields
                    // are copied from the reply and the snapshot is republished. The toast is
                    // shown after either outcome.
                    if (10000 == data.StatusCode && null != data.get()) {
                        welfare.noviceFirstInfo.isGet = data.get().isGet;
                        welfare.noviceFirstInfo.surplusTime = data.get().surplusTime;
                        welfare.noviceFirstInfo.surplusTimeStr = data.get().surplusTimeStr;
                        welfare.noviceFirstInfo.surplusTitle = data.get().surplusTitle;
                        getWelfareData().setValue(welfare);
                    }
                    ToastUtils.showShortText(data.Description);
                }

                @Override
                public void onError(String url, int errorCode) {
                }
            }, new TypedDataParser(Response_3902.class));

    }

    /**
     * 更新日常任务轮播状态
     */
    public void toggleDayTaskCarousel() {
        final Response_3901 welfare = getWelfareData().getValue();
        if (null == welfare) {
            return;
        }
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(3904);
        DataPuller.getInstance().pullData(url, new com.tormelin.commonlib.net.DataCallback<Void>() {
            @Override
            public void onData(String url, BaseData<Void> data) {
                if (10000 == data.StatusCode) {
                    // The flag is flipped locally rather than read from the reply, so two
                    // successful calls return isOpen to its starting value.
                    welfare.noviceSecondInfo.dayTaskCarouselInfo.isOpen = !welfare.noviceSecondInfo.dayTaskCarouselInfo.isOpen;
                    getWelfareData().setValue(welfare);
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                // A transport error republishes the unchanged snapshot, which notifies observers
                // without flipping isOpen.
                getWelfareData().setValue(welfare);
            }
        }, new TypedDataParser(Response_3902.class));
    }
}
