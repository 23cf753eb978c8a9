/*
 * Backs the welfare and sign-in screens. It fetches sign-in state (3503), completes point tasks
 * (3505), loads the mailing address (3516), loads welfare info (40048), claims a reward (3509) and
 * reports a stopwatch-video task. Sign-in state lives in signInRepo and welfare info in
 * welfareRepo, both public LiveData. querySignIn and completeTask change the sign-in object
 * already stored, so signIn or querySignIn must have stored one first. Other results go straight
 * to per-call callbacks.
 */
package com.tormelin.reader.viewmodel;

import androidx.lifecycle.ViewModel;

import com.fenberen.pay.base.R;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenTaskItem;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.e.Response3503LiveData;
import com.tormelin.reader.e.Response40048LiveData;
import com.tormelin.reader.net.response.BaseResponse;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.net.response.Response_3505;
import com.tormelin.reader.net.response.Response_3516;
import com.tormelin.reader.net.response.Response_40048;

import java.util.ArrayList;

public class WelfareViewModel extends ViewModel {

    /**
     * Holds the latest Response_3503. signIn replaces it, while querySignIn and completeTask
     * modify the held object in place and, where needed, set it again.
     */
    public Response3503LiveData signInRepo = new Response3503LiveData();

    public Response40048LiveData welfareRepo = new Response40048LiveData();

    public interface BaseResponseCallback {
        void onResponse(BaseResponse response);
    }

    public interface AddressCallback {
        void onAddressLoaded(AddressInfo address);
    }

    /**
     * onPointsChanged receives the updated point total, and onSignInLoaded receives the fresh
     * response.
     */
    public interface SignInCallback {
        void onPointsChanged(int points);

        void onSignInLoaded(Response_3503 signIn);
    }

    /**
     * Sends IsSignIn 0 with action 3503. On success, the response replaces signInRepo's value
     * before callback.onSuccess runs, so observers update first. A non-success status passes
     * Description to onFailed, and a network error passes the net_error string.
     */
    public void signIn(final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("IsSignIn", 0);
        String url = builder.buildUrlWithAction(3503);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3503>() {

            @Override
            public void onData(String url, BaseData<Response_3503> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    signInRepo.setValue(data.get());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(data.Description);
                    }
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                String errorStr = ApplicationReader.appContext.getString(R.string.net_error);
                if (callback != null) {
                    callback.onFailed(errorStr);
                }
            }
        }, new TypedDataParser<>(Response_3503.class));
    }


    /**
     * Sends the same request as signIn. If signInRepo already holds a response, only its myJiFen
     * is refreshed, and the callback gets the new total and the fresh reply while the stored task
     * lists stay as they were. With nothing stored, the reply is stored and the callback is not
     * called. With a stored response and a null callback, nothing changes. Errors are ignored.
     */
    public void querySignIn(final SignInCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("IsSignIn", 0);
        String url = builder.buildUrlWithAction(3503);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3503>() {

            @Override
            public void onData(String url, BaseData<Response_3503> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Response_3503 signInResponse = signInRepo.getValue();
                    if (signInResponse == null) {
                        signInRepo.setValue(data.get());
                    } else if (callback != null) {
                        signInResponse.myJiFen = data.get().myJiFen;
                        callback.onPointsChanged(signInResponse.myJiFen);
                        callback.onSignInLoaded(data.get());
                    }
                }
            }

            @Override
            public void onError(String url, int errorCode) {

            }
        }, new TypedDataParser<>(Response_3503.class));
    }

    /**
     * On success, adds the reply's jiFen to the stored myJiFen, marks the task rewarded, moves it
     * to the end of each task list containing it, and sets the stored object again. Example: 120
     * points plus a task worth 10 gives 130, and a task from the middle of baseTaskItems ends up
     * last. With no stored sign-in response, only the toast appears.
     */
    public void completeTask(final JiFenTaskItem target) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("taskId", target.id);
        String url = builder.buildUrlWithAction(3505);

        DataPuller.getInstance().pullData(url, new DataCallback<Response_3505>() {

            @Override
            public void onData(String url, BaseData<Response_3505> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Response_3505 response = data.get();

                    Response_3503 signInResponse = signInRepo.getValue();
                    if (signInResponse != null) {
                        signInResponse.myJiFen += response.jiFen;

                        target.hasGetReward = true;
                        ArrayList<JiFenTaskItem> taskList = signInResponse.baseTaskItems;
                        // remove drops the first element equal to target and then target itself is
                        // appended, so the list still holds one copy.
                        if (taskList.contains(target)) {
                            taskList.remove(target);
                            taskList.add(target);
                        }

                        taskList = signInResponse.taskItems;
                        if (taskList.contains(target)) {
                            taskList.remove(target);
                            taskList.add(target);
                        }

                        signInRepo.setValue(signInResponse);
                    }
                }

                // The Description toast appears for every parsed reply, success or not.
                ToastUtils.showLongText(data.Description);
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showLongText("errorCode:" + errorCode);
            }
        }, new TypedDataParser<>(Response_3505.class));
    }

    /**
     * Copies the sender address, name and phone from the reply into a new AddressInfo. The
     * callback is invoked without a null check, so it must be non-null. Failures produce no
     * callback.
     */
    public void loadAddress(final AddressCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(3516);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_3516>() {

            @Override
            public void onData(String url, BaseData<Response_3516> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    Response_3516 userInfo = data.get();
                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.address = userInfo.sendAddress;
                    addressInfo.name = userInfo.sendName;
                    addressInfo.phone = userInfo.sendPhone;
                    callback.onAddressLoaded(addressInfo);
                }
            }

            @Override
            public void onError(String url, int errorCode) {

            }
        }, new TypedDataParser<>(Response_3516.class));
    }

    /**
     * Stores the result with postValue, and calls onFailed with either Description or an errorcode
     * string. The callback is used without a null check.
     */
    public void loadWelfareInfo(final ActionCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        String url = builder.buildUrlWithAction(40048);
        DataPuller.getInstance().pullData(url, new DataCallback<Response_40048>() {

            @Override
            public void onData(String url, BaseData<Response_40048> data) {
                if (data.StatusCode == BaseData.SUCCESS_CODE) {
                    welfareRepo.postValue(data.get());
                    callback.onSuccess();
                } else {
                    callback.onFailed(data.Description);
                }
            }

            @Override
            public void onError(String url, int error) {
                callback.onFailed("errorcode:" + error);
            }
        }, new TypedDataParser<>(Response_40048.class));
    }

    /**
     * Sends action 12 under request code 3509. Every parsed reply goes to the callback whatever
     * its status, while network errors only show a toast.
     */
    public void claimReward(final BaseResponseCallback callback) {
        UrlBuilder builder = new UrlBuilder();
        builder.putParam("action", 12);
        String reward_url = builder.buildUrlWithAction(3509);

        DataPuller.getInstance().pullData(reward_url, new DataCallback<BaseResponse>() {

            @Override
            public void onData(String url, BaseData<BaseResponse> data) {
                callback.onResponse(data.get());
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showLongText("errorcode:" + errorCode);
            }
        }, new TypedDataParser<>(BaseResponse.class));
    }

    /**
     * Reports the stopwatchvideo task through ReportUtils, using the apilib DataCallback type. Its
     * onPulled method receives the BaseResponse directly instead of wrapped in BaseData.
     */
    public void trackStopwatchTask(final BaseResponseCallback callback) {
        ReportUtils.report("stopwatchvideo", "", "task", "2", new com.tormelin.apilib.data.DataCallback<BaseResponse>() {

            @Override
            public void onPulled(String url, BaseResponse data) {
                callback.onResponse(data);
            }

            @Override
            public void onError(String url, int errorCode) {
                ToastUtils.showLongText("errorcode:" + errorCode);
            }
        });
    }
}
