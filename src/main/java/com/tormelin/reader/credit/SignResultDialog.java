/*
 * Popup that follows a sign-in: it shows the points gained, the extra reward and the remaining ad
 * count from a sign-in response, and offers a rewarded video. The constructor wires the watch
 * button to AdLoader, using the ad codes from the last response passed to showSignInfo; when the
 * video starts, it asks the view model for the reward and calls signIn again when the reward
 * result is 10000. showSignInfo must be called before the watch button is pressed, because the
 * click handler reads signResult. The exit button only dismisses the popup, and both click
 * handlers report the click to the Sensors analytics helper after their own work.
 */
package com.tormelin.reader.credit;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.RewardVideoCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.analytics.ReportUtils;
import com.tormelin.commonlib.ad.AdCodeConverter;
import com.tormelin.commonlib.ad.AdLoader;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.AnimStylePopupWindow;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.reader.view.html.HtmlTagHandler;
import com.tormelin.reader.net.response.BaseResponse;
import com.tormelin.reader.net.response.Response_3503;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.WelfareViewModel;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SignResultDialog extends AnimStylePopupWindow {

    /**
     * Delegates to createHolder, so a subclass can supply its own holder. That holder must still
     * be a SignResultViewHolder, because the casts below depend on it.
     */
    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return createHolder();
    }

    /**
     * Set by showSignInfo and read when the watch button is pressed, to get the ad codes.
     */
    private Response_3503 signResult;
    public SignResultDialog(Context context, final WelfareViewModel viewModel) {
        super(context);

        rewardListener = viewModel;

        // The cast holds because createHolder returns a SignResultViewHolder. The holder is
        // captured once here for both click handlers.
        final SignResultViewHolder holder = (SignResultViewHolder) getViewHolder();

        holder.watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ReportUtils.report("BeginWatchVideo","开始看激励视频");
                // The holder's root ViewGroup is passed as the ad host view.
                AdLoader.showAds(holder.root, AdCodeConverter.fromAdmobInfos(signResult.admobInfos), null, 0, new RewardVideoCallback() {
                    @Override
                    public void onVideoStart(AdSdkType adSdkType, AdType adType, String adMediaId, String adSlotId) {
                        // The reward is claimed when playback starts, not when it ends; onVideoEnd
                        // does nothing.
                        viewModel.claimReward(new WelfareViewModel.BaseResponseCallback() {
                            @Override
                            public void onResponse(BaseResponse res) {
                                // Only result state 10000 triggers a fresh signIn, with no
                                // callback of its own.
                                if (res.resultState == 10000) {
                                    viewModel.signIn((ActionCallback)null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdSuccess(AdSdkType adSdkType, AdType adType, String adMediaId, String adSlotId) {
                    }

                    @Override
                    public void onAdError(AdvertiseError adError) {
                        // Any ad error is shown to the user as a short toast of its message.
                        ToastUtils.showShortText(adError.errorMessage);
                    }

                    @Override
                    public void onShown(AdSdkType adSdkType, AdType adType, String adMediaId, String adSlotId) {

                    }

                    @Override
                    public void onClicked(AdSdkType adSdkType, AdType adType, String adMediaId, String adSlotId) {

                    }

                    @Override
                    public void onVideoEnd(AdSdkType adSdkType, AdType adType, String adMediaId, String adSlotId) {

                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        holder.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Holds the view model passed to the constructor; the click handlers use the captured
     * parameter instead.
     */
    private final WelfareViewModel rewardListener;

    /**
     * The response is stored even when signInfo is null, so the watch button still has its ad
     * codes, but the three text views then keep their old content. remainAdTime is formatted into
     * an HTML string with HtmlTagHandler for custom tags, exGain is shown as a plain number, and
     * gain goes into the gift HTML string.
     */
    public void showSignInfo(Response_3503 resultInfo) {
        signResult = resultInfo;
        if (resultInfo.signInfo==null){
            return;
        }
        ((SignResultViewHolder) getViewHolder()).rewardCountText.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.sign_result_reward_count_left), resultInfo.signInfo.remainAdTime), null, new HtmlTagHandler()));
        ((SignResultViewHolder) getViewHolder()).rewardText.setText(String.valueOf(resultInfo.signInfo.exGain));
        ((SignResultViewHolder) getViewHolder()).resultText.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.sign_result_gift), resultInfo.signInfo.gain), null, new HtmlTagHandler()));
    }

    @Override
    protected View createView(Context context) {
        // Inflated with no parent, so the root takes its size from the popup window.
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.layout_sign_result,null);
    }

    protected SignResultViewHolder createHolder() {
        return new SignResultViewHolder();
    }

    /**
     * bind looks up the views by id from the popup's layout. The root is cast to ViewGroup, so the
     * layout's top element must be a ViewGroup.
     */
    public static class SignResultViewHolder implements AbsPopupWindow.ViewHolder {
        public View watchButton;
        public View exitButton;

        public TextView resultText;
        public TextView rewardText;
        public TextView rewardCountText;

        private ViewGroup root;

        @Override
        public void bind(View rootView) {
            watchButton = rootView.findViewById(com.jr.changduxiaoshuo.R.id.watch);
            resultText = rootView.findViewById(com.jr.changduxiaoshuo.R.id.result);
            rewardText = rootView.findViewById(com.jr.changduxiaoshuo.R.id.rewardText);
            rewardCountText = rootView.findViewById(com.jr.changduxiaoshuo.R.id.rewardCount);
            exitButton = rootView.findViewById(com.jr.changduxiaoshuo.R.id.btn_exit);

            root = (ViewGroup)rootView;
        }
    }
}
