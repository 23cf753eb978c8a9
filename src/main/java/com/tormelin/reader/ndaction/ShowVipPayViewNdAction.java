/*
 * Handles the showvippayview action by fetching VIP offer data, showing a VIP charge popup, and
 * turning the user's choice into a tocheckincard action. The request-only overload passes a null
 * WebView to the WebView overload. That overload starts an asynchronous request and returns 0
 * before the popup exists. The caller's NdActionHandler is told before the pay action is
 * dispatched and then receives every message from that action. A message with what 10000 from the
 * pay action also closes the popup.
 */
package com.tormelin.reader.ndaction;

import android.os.Message;
import android.webkit.WebView;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.reader.pop.ChangXiangVipChargePopupWindow;

public class ShowVipPayViewNdAction extends NdAction  {

    /**
     * Template for the pay action sent after a popup choice: money and payType fill the %d slots,
     * the two ids fill the %s slots, and the whole formatted string is lowercased before use.
     */
    String ndaction = "ndaction:tocheckincard(money=%d&shopItemId=%s&itemId=%s&payType=%d)";
    @Override
    protected int shouldUrlLoading(NdActionRequest request, NdActionHandler handler) {
       return shouldUrlLoading(null, request, handler);
    }

    @Override
    protected int shouldUrlLoading(WebView webView, NdActionRequest request, NdActionHandler ndActionHandler) {
        // When the AppMetaUtils check fails, nothing is shown or requested and -1 is returned.
        if(!AppMetaUtils.matchesMask(1234,1000)){
            return -1;
        }
        showLoading();
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.putParam("action", 12);
        String requestUrl = urlBuilder.buildUrlWithAction(10301);
        // The result arrives later through onData or onError, and both hide the loading indicator
        // shown above. The popup opens only when StatusCode equals BaseData.SUCCESS_CODE.
        DataPuller.getInstance().pullData(requestUrl, new DataCallback<Response_10301>() {
            @Override
            public void onData(String url, BaseData<Response_10301> data) {
                hideLoading();
                if (BaseData.SUCCESS_CODE == data.StatusCode) {
                    UserInfoData userInfo = UserInfoManager.getInstance().getUserInfo();
                    int selectIndex = 0;
                    try{
                        // Any parse failure, including a missing or non-numeric selectIndex,
                        // leaves the default of 0.
                        selectIndex = Integer.parseInt(request.getParam("selectIndex"));
                    }catch (Throwable e){

                    }
                    final ChangXiangVipChargePopupWindow window = new ChangXiangVipChargePopupWindow(getActivity(), data.get(),  userInfo !=null?userInfo.vip:null, selectIndex);
                    window.showPopup();
                    window.setListener(new ChangXiangVipChargePopupWindow.PayCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onPayRequested(int itemPayType, String shopItemId, String itemId, int money, String payMode) {
                            // handleMessage is called directly, so the caller's handler sees what
                            // 10000 synchronously, before the pay action is dispatched.
                            if(AppConfig.configLoaded && ndActionHandler !=null){
                                Message msg = ndActionHandler.obtainMessage();
                                msg.what = 10000;
                                ndActionHandler.handleMessage(msg);
                            }
                            // Example: money 30, shopItemId "A1", itemId "B2" and itemPayType 2
                            // give
                            // ndaction:tocheckincard(money=30&shopitemid=a1&itemid=b2&paytype=2),
                            // so the ids are lowercased too.
                            String ndaction = String.format(ShowVipPayViewNdAction.this.ndaction, money,shopItemId, itemId, itemPayType).toLowerCase();
                            if(getActivity() instanceof BaseActivity){
                                ((BaseActivity)getActivity()).handleNdActionWithCallback(ndaction, new NdActionHandler(){
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if(ndActionHandler !=null){
                                            ndActionHandler.handleMessage(msg);
                                        }
                                        if(msg.what == 10000 && window !=null){
                                            window.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String url, int errorCode) {
                // On failure only the loading indicator is removed; no popup or message follows.
                hideLoading();
            }
        }, new TypedDataParser(Response_10301.class));
        return 0;
    }

    @Override
    public String getActionType() {
        return "showvippayview";
    }
}
