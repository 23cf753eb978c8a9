/*
 * Handles torewardview by showing a reward popup for a book, loading its reward options, and
 * sending a reward request for the option the user picks. The popup is kept in a field so that
 * loadRewardData can fill it, both when it opens and after a reward attempt returns any status
 * other than 10001. A status of 10001 shows a two-button dialog instead, whose confirm button
 * opens RechargeActivity. The caller's handler is notified only in the non-10001 branch.
 */
package com.tormelin.reader.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.chapterreward.Response_40010;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.RewardBookPop;

public class ToRewardViewNdAction extends NdAction {

    /**
     * Set on each shouldUrlLoading call and read by every loadRewardData callback; a newer call
     * replaces it, so late responses fill the newest popup.
     */
    private RewardBookPop rewardBookPop;

    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
        return shouldUrlLoading(null, request, handler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, final NdActionHandler handler) {
        final String bookId = request.getParam("bookId");
        // An empty or missing bookId returns -1 before any popup is created.
        if (TextUtils.isEmpty(bookId)) {
            return -1;
        }
        String useNight = request.getParam("useNight");
        boolean night = false;
        if (!TextUtils.isEmpty(useNight)) {
            // Only "1", in any letter case, turns night mode on; an absent or different value
            // leaves it off.
            night = useNight.equalsIgnoreCase("1");
        }
        rewardBookPop = new RewardBookPop(getActivity(), night);
        rewardBookPop.setListener(new RewardBookPop.RewardListener() {

            @Override
            public void onRewardSelected(Response_40010.RewardItem rewardItem) {
                showLoading();
                UrlBuilder urlBuilder = new UrlBuilder();
                urlBuilder.putParam("BookId", bookId);
                urlBuilder.putParam("RewardNum", rewardItem.reward);
                // Sends the BookId and the chosen item's reward value; the popup stays open while
                // the request runs.
                String requestUrl = urlBuilder.buildUrlWithAction(40006);
                DataPuller.getInstance().pullData(requestUrl, new DataCallback<Void>() {
                    @Override
                    public void onData(String url, BaseData<Void> data) {
                        hideLoading();
                        if (data == null) {
                            return;
                        }
                        // Any status other than 10001, success included, shows the server's
                        // Description as a toast, reloads the reward options, and sends an empty
                        // message to the handler when one exists.
                        if (data.StatusCode != 10001) {
                            ToastUtils.showShortText(data.Description);
                            loadRewardData(bookId);
                            if (handler != null) {
                                handler.handleMessage(handler.obtainMessage());
                            }
                        } else {
                            TwoButtonDialog dialog = new TwoButtonDialog(getActivity(), data.Description, ResourceUtils.getString(R.string.cancel),
                                    ResourceUtils.getString(R.string.comfirm), true);
                            dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
                                @Override
                                public void onButton2Click(boolean checked) {
                                    RechargeActivity.start(getActivity());
                                }

                                @Override
                                public void onButton1Click() {

                                }
                            });
                            dialog.show();
                            // hideTip is called after show, so the tip is hidden once the dialog
                            // is on screen.
                            dialog.hideTip();
                        }
                    }

                    @Override
                    public void onError(String url, int errorCode) {
                        // The base onError runs first, then the loading indicator is removed; no
                        // toast or reload happens here.
                        super.onError(url, errorCode);
                        hideLoading();
                    }
                }, new TypedDataParser(Void.class));
            }
        });
        rewardBookPop.showPopup();
        // The popup is shown before its data arrives; loadRewardData fills it asynchronously.
        loadRewardData(bookId);
        return 0;
    }

    private void loadRewardData(final String bookId) {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("BookId", bookId);
        String requestUrl = urlBuilder.buildUrlWithAction(40010);
        DataPuller.getInstance().pullData(requestUrl, new DataCallback<Response_40010>() {
            @Override
            public void onData(String url, BaseData<Response_40010> data) {
                // A null response, a failed status, a null body or a missing popup leaves the
                // popup unchanged.
                if (data == null || data.StatusCode != BaseData.SUCCESS_CODE) {
                    return;
                }
                Response_40010 originData = data.get();
                if (rewardBookPop == null || originData == null) {
                    return;
                }
                rewardBookPop.setRewardData(originData);
            }
        }, new TypedDataParser(Response_40010.class));
    }

    @Override
    public String getActionType() {
        return "torewardview";
    }
}
