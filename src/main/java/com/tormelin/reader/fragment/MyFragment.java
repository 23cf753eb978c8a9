/*
 * Drives the account page. User data cached in AccountViewModel fills the profile, balances, VIP
 * entry and recharge tag, while action data from UserActionViewModel fills the credit, coupon and
 * banner slots. initView installs the LiveData observers and starts the first user load; onResume
 * and onDataRefresh only request fresh action data, which reaches the screen through those
 * observers. Clicks open other screens, copy service contacts or run the sign-in flow, which loads
 * sign info, shows a WeekSignPop and forwards the sign result to it. Sign info and sign results
 * are set back to null after use so later observers do not replay them.
 */
package com.tormelin.reader.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.beandata.user.Action_1201;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DateFormatter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.commonlib.stat.StatCodes;
import com.tormelin.commonlib.stat.StatReporter;
import com.tormelin.commonlib.user.UserInfoManager;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ScrollListenerView;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.activity.BindEmailActivity;
import com.tormelin.reader.activity.BindPhoneActivity;
import com.tormelin.reader.activity.ChangXiangActivity;
import com.tormelin.reader.activity.GiftMoneyActivity;
import com.tormelin.reader.activity.JifenRemarkActivity;
import com.tormelin.reader.activity.MessageActivity;
import com.tormelin.reader.activity.PaymentRecordActivity;
import com.tormelin.reader.activity.PersonActivity;
import com.tormelin.reader.activity.ResetPasswordActivity;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.base.BaseFragment;
import com.tormelin.reader.credit.goods.GoodsRemarkActivity;
import com.tormelin.reader.dialog.SignDialog;
import com.tormelin.reader.image.ImageLoadHelper;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.UserActionViewModel;
import com.tormelin.reader.pay.CouponDetailActivity;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pop.WeekSignPop;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;

import java.util.List;

/**
 * This fragment is the one click listener for every id wired in bindClickListeners, and onClick
 * dispatches on the view id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.header)
    UserHeadView header;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.account)
    TextView account;
    @BindView(R.id.money)
    TextView money;

    @BindView(R.id.credit)
    TextView credit;
    @BindView(R.id.gift_money)
    TextView giftMoney;

    @BindView(R.id.bind_phone)
    RelativeLayout bindPhoneRl;

    @BindView(R.id.bind_email)
    RelativeLayout bindEmailRl;

    @BindView(R.id.credit_ll)
    LinearLayout creditLl;
    @BindView(R.id.money_ll)
    LinearLayout moneyLl;

    @BindView(R.id.gift_money_ll)
    LinearLayout giftMoneyLl;

    @BindView(R.id.reset_password)
    RelativeLayout resetPasswordRl;
    @BindView(R.id.help)
    RelativeLayout helpRl;

    @BindView(R.id.contact_count)
    TextView contactCountTv;

    @BindView(R.id.contact_us_rl)
    RelativeLayout contactUsRl;

    @BindView(R.id.buy_record_rl)
    RelativeLayout buyRecordRl;

    @BindView(R.id.buy_record_img)
    ImageView buyRecordImg;

    @BindView(R.id.exchange_us_img)
    ImageView exchangeUsImg;
    @BindView(R.id.contact_us_img)
    ImageView contactUsImg;

    @BindView(R.id.my_exchange_rl)
    RelativeLayout myExchangeRl;

    @BindView(R.id.coupon_rl)
    RelativeLayout couponRl;

    @BindView(R.id.coupon)
    TextView coupon;

    @BindView(R.id.coupon_red)
    TextView couponRed;


    @BindView(R.id.to_sign)
    TextView toSignTv;

    @BindView(R.id.model_common)
    LinearLayout modelCommon;
    @BindView(R.id.model_contact)
    LinearLayout modelContact;
    @BindView(R.id.go_to_vip)
    ConstraintLayout goToVip;

    @BindView(R.id.vip_title)
    TextView vipTitle;

    @BindView(R.id.vip_time)
    TextView vipTime;
    @BindView(R.id.vip_sub_title)
    TextView vipSubTitle;
    @BindView(R.id.banner_group)
    View bannerGroup;

    private SignDialog signDialog;
    /**
     * Holds the sign popup currently shown, if any. It is replaced each time sign info arrives,
     * and successful sign results are forwarded to it.
     */
    private WeekSignPop weekSignPop;

    /**
     * Shared by the initView observers and by onClick, which writes the unread count back into its
     * LiveData and starts sign loads through it.
     */
    AccountViewModel userViewModel;
    @BindView(com.fenberen.pay.base.R.id.main)
    ScrollListenerView scrollView;
    @BindView(R.id.recharge_tag)
    TextView rechargeTag;
    @BindView(R.id.recharge_tv)
    TextView rechargeTv;
    /**
     * Built on the first non-empty banner list and reused by every later setPages call.
     */
    private CBViewHolderCreator bannerHolderCreator;

    @BindView(R.id.convenientBanner)
    ConvenientBanner<Action_1201.Banner> convenientBanner;

    @Override
    public void onResume() {
        super.onResume();
        // This only requests the data. The result reaches the screen through the getUserAction
        // observer set up in initView.
        getViewModel(UserActionViewModel.class).fetchUserAction();
    }

    @Override
    protected void initView() {
        // The eight radii are four x/y pairs; only the first and the last pair are 15dp, so just
        // two corners of the sign button are rounded.
        GradientDrawable signState = DrawableUtils.strokedCornersDrawable(getActivity(), ResourceUtils.getColor(com.fenberen.pay.base.R.color.white),
                0, 0, new float[]{DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15), 0, 0, 0, 0, DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(15)});
        ViewCompat.setBackground(toSignTv, signState);
        ViewUtils.setBackgroundDrawable(modelCommon, DrawableUtils.solidDrawableWithRadius(getActivity(), ResourceUtils.getColor(com.fenberen.pay.base.R.color.white), DisplayUtils.dpToPx(6)));
        ViewUtils.setBackgroundDrawable(modelContact, DrawableUtils.solidDrawableWithRadius(getActivity(), ResourceUtils.getColor(com.fenberen.pay.base.R.color.white), DisplayUtils.dpToPx(6)));
        ViewUtils.setBackgroundDrawable(couponRed, DrawableUtils.solidDrawableWithRadius(getActivity(), Color.parseColor("#ff5959"), DisplayUtils.dpToPx(2)));
        ViewUtils.setBackgroundDrawable(contactCountTv, DrawableUtils.solidDrawableWithRadius(getActivity(), Color.parseColor("#ff5959"), DisplayUtils.dpToPx(8)));

        // Each observer below is tied to this fragment's lifecycle, so it stops getting values
        // once the fragment is destroyed.
        userViewModel = getViewModel(AccountViewModel.class);

        userViewModel.getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                // A null value leaves every view as it was.
                if (userInfoData == null)
                    return;
                name.setText(userInfoData.nickName);
                account.setText(getString(com.fenberen.pay.base.R.string.account, userInfoData.account));

                header.setHeadUrl(userInfoData.userHeadImg);
                header.setBadgeUrl(userInfoData.isVip, userInfoData.headFrameUrl);
                money.setText(String.valueOf(userInfoData.money));
                giftMoney.setText(String.valueOf(userInfoData.giftMoney));

                // A user who has signed in sees the signed text at half opacity; anyone else gets
                // the sign prompt at full opacity.
                toSignTv.setText(userInfoData.signIn ? com.fenberen.pay.base.R.string.signed : com.fenberen.pay.base.R.string.sign_tip);
                toSignTv.setAlpha(userInfoData.signIn ? 0.5f : 1);


                // A non-null vip block shows the entry and stores its url as the view tag, which
                // the go_to_vip click case reads. A null block hides the entry.
                if (userInfoData.vip != null) {
                    goToVip.setVisibility(View.VISIBLE);
                    vipTitle.setText(userInfoData.vip.leftTitle);
                    // Exactly one of vipTime and vipSubTitle is visible. An empty dateTimeStr
                    // hides the date and shows the subtitle; otherwise the slash-formatted date
                    // shows.
                    vipTime.setVisibility(TextUtils.isEmpty(userInfoData.vip.dateTimeStr) ? View.GONE : View.VISIBLE);
                    vipSubTitle.setVisibility(TextUtils.isEmpty(userInfoData.vip.dateTimeStr) ? View.VISIBLE : View.GONE);
                    vipTime.setText(DateFormatter.formatToSlashDate(userInfoData.vip.dateTimeStr));
                    vipSubTitle.setText(userInfoData.vip.rightTitle);
                    goToVip.setTag(userInfoData.vip.url);
                } else {
                    goToVip.setVisibility(View.GONE);
                }

                // Without a tag, the recharge label gets a top margin of 0. With a tag, the
                // gradient badge shows its text and the label's top margin becomes 15dp.
                if (TextUtils.isEmpty(userInfoData.rechargeTag)) {
                    rechargeTag.setVisibility(View.GONE);
                    // The margin is changed only when the layout params support margins; otherwise
                    // only the tag's visibility changes.
                    if(rechargeTv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                        ((ViewGroup.MarginLayoutParams)rechargeTv.getLayoutParams()).topMargin = 0;
                } else {
                    // Corner pairs run 2, 8, 8, 2 dp, giving two 8dp corners and two 2dp corners
                    // on a left-to-right orange-to-red gradient.
                    GradientDrawable drawable = DrawableUtils.gradientDrawableWithCorners(getActivity(),
                            new int[]{Color.parseColor("#ff943d"), Color.parseColor("#ff4141")},
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            new float[]{DisplayUtils.dpToPxAlt(2), DisplayUtils.dpToPxAlt(2),
                                    DisplayUtils.dpToPxAlt(8), DisplayUtils.dpToPxAlt(8),
                                    DisplayUtils.dpToPxAlt(8), DisplayUtils.dpToPxAlt(8),
                                    DisplayUtils.dpToPxAlt(2), DisplayUtils.dpToPxAlt(2), });
                    ViewUtils.setBackgroundDrawable(rechargeTag, drawable);
                    rechargeTag.setVisibility(View.VISIBLE);
                    rechargeTag.setText(userInfoData.rechargeTag);
                    if(rechargeTv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                        ((ViewGroup.MarginLayoutParams)rechargeTv.getLayoutParams()).topMargin = DisplayUtils.dpToPx(15);
                }
                // Editing the existing layout params does not move the view by itself; the margin
                // takes effect on the next layout pass.
                rechargeTv.requestLayout();
            }
        });

        // Starts the user load; its result arrives through the getUserCache observer attached
        // above.
        userViewModel.loadUserInfo();

        // The integer is the count on the contact badge. Null, zero or a negative value hides the
        // badge; for example, 3 shows the text 3. Clicking contact_us_rl sets it to 0.
        userViewModel.getIntState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null) {
                    contactCountTv.setVisibility(View.GONE);
                } else {
                    if (integer <= 0) {
                        contactCountTv.setVisibility(View.GONE);
                    } else {
                        contactCountTv.setText(String.valueOf(integer));
                        contactCountTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        userViewModel.getSignResult().observe(this, new Observer<Response_6001>() {
            @Override
            public void onChanged(Response_6001 response_6001) {
                if (response_6001 != null && response_6001.isSign) {
                    // The result is reset to null before it is handled so it is not replayed. The
                    // null callback this causes fails the check above and does nothing. If no
                    // popup exists, the result is dropped.
                    userViewModel.getSignResult().setValue((Response_6001) null);
                    if (weekSignPop != null)
                        weekSignPop.onSignSuccess(response_6001);
                }
            }
        });
        bindClickListeners();

        getViewModel(UserActionViewModel.class).getUserAction().observe(this, new Observer<Action_1201>() {
            @Override
            public void onChanged(Action_1201 action_1201) {
                if (action_1201 != null) {
                    Action_1201.ChargeItem chargeItem = action_1201.chargeItem;
                    List<Action_1201.AssetItem> assetItems = action_1201.assetItems;
                    // Slots are read by position: index 2 feeds the credit count, and index 3
                    // feeds the coupon count plus its new-badge. For example, a three-item list
                    // updates only credit and leaves the coupon views as they were.
                    if (assetItems != null) {
                        if (assetItems.size() > 2) {
                            Action_1201.AssetItem item = assetItems.get(2);
                            credit.setText(String.valueOf(item.num));
                        }
                        if (assetItems.size() > 3) {
                            Action_1201.AssetItem item = assetItems.get(3);
                            coupon.setText(String.valueOf(item.num));
                            couponRed.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
                        }
                    }
                    // Banners are rebound on every non-null action update, and an empty list hides
                    // the group.
                    bindBanners(action_1201);
                }

            }
        });

        // Each bind row is shown only when its boolean resource is enabled.
        bindEmailRl.setVisibility(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_bind_email) ? View.VISIBLE : View.GONE);
        bindPhoneRl.setVisibility(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_bind_phone) ? View.VISIBLE : View.GONE);

        scrollView.setOnScrollListener(new ScrollListenerView.ScrollChangeListener() {
            @Override
            public void onScrolled(int dy) {
                ImageLoadHelper.refresh();
            }
        });

        // Scale the VIP entry height to the banner drawable's aspect ratio
        goToVip.post(new Runnable() {
            @Override
            public void run() {
                // The size check runs later on the view's queue. goToVip may have been cleared by
                // then, and a measured width of 0 skips the resize.
                if (goToVip != null && goToVip.getMeasuredWidth() > 0) {
                    try {
                        Drawable img = ResourceUtils.getDrawable(R.drawable.vip_bottom_banner);
                        int width = img.getMinimumWidth();
                        int height = img.getMinimumHeight();
                        // The height keeps the drawable's aspect ratio. For example, a width of
                        // 1080 with a 750x200 drawable gives 1080 * 200 / 750 = 288. Multiplying
                        // before dividing keeps integer precision. A drawable width of 0 throws
                        // ArithmeticException, which the catch swallows, leaving the height
                        // unchanged.
                        goToVip.getLayoutParams().height = goToVip.getMeasuredWidth() * height / width;
                        goToVip.requestLayout();
                    } catch (Throwable throwable) {
                    }
                }
            }
        });
    }

    private void bindBanners(Action_1201 action_1201) {
        // Null or empty banners hide the whole group and leave the banner widget untouched.
        if (action_1201.banners == null || action_1201.banners.isEmpty()) {
            bannerGroup.setVisibility(View.GONE);
            return;
        }
        bannerGroup.setVisibility(View.VISIBLE);
        if (bannerHolderCreator == null) {
            // Each holder finds its ImageView once in initView and loads the banner's image into
            // it in updateUI.
            bannerHolderCreator = new CBViewHolderCreator() {
                @Override
                public Holder<Action_1201.Banner> createHolder(View itemView) {
                    return new Holder<Action_1201.Banner>(itemView) {

                        private ImageView bannerView;

                        @Override
                        public void updateUI(Action_1201.Banner data) {
                            // A failed image load is only logged, so one bad banner does not break
                            // the pager.
                            try {
                                ImageLoaderHolder.getImageLoader().pullForImageView(data.img, bannerView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void initView(View itemView) {
                            bannerView = itemView.findViewById(R.id.banner);
                        }
                    };
                }

                @Override
                public int getLayoutId() {
                    return R.layout.store_index_banner_item;
                }
            };
        }
        // A click looks up the banner by position in the list passed here and hands its url to
        // checkFeature.
        convenientBanner.setPages(bannerHolderCreator, action_1201.banners).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                checkFeature(action_1201.banners.get(position).url);
            }
        }).setPointViewVisible(true).setPageIndicator(new int[]{R.drawable.store_banner_no_sel, R.drawable.store_banner_sel});

        // Auto-turning every 3000 ms starts only when it is not already running, so repeated
        // updates do not restart the timer.
        if (!convenientBanner.isTurning()) {
            convenientBanner.startTurning(3000);
        }

        // A single banner turns off looping, the indicator and auto-turning, which undoes the
        // start just above.
        if (action_1201.banners.size() <= 1) {
            convenientBanner.setCanLoop(false);
            convenientBanner.setPointViewVisible(false);
            convenientBanner.stopTurning();
        }

    }


    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        // Skipped when the view is gone. Otherwise the fetch is posted to the view's message queue
        // instead of running inline, and its result arrives through the getUserAction observer.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {

                    getViewModel(UserActionViewModel.class).fetchUserAction();
                }
            });
        }
    }

    @Override
    protected boolean shouldRetainView() {
        return false;
    }

    private void bindClickListeners() {
        // Ids missing from the layout are skipped.
        int btnIds[] = {R.id.header, R.id.to_sign, R.id.money, R.id.gift_money, R.id.to_charge_view, R.id.credit_ll, R.id.coupon_rl, R.id.buy_record_rl, R.id.my_exchange_rl, R.id.contact_us_rl, R.id.bind_phone, R.id.bind_email, R.id.reset_password, R.id.help, R.id.go_to_vip, R.id.setting_view, R.id.copy_qq_num, R.id.kf_phone, R.id.kf_email};
        for (int id : btnIds) {
            View button = rootView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_layout;
    }

    @Override
    public boolean isResumeRefreshEnabled() {
        return true;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).titleBar(R.id.status_bar).init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_qq_num:
                // The toast shows only when copyText reports success. The kf_email case reuses the
                // same format string with the email address.
                if (copyText(getString(com.fenberen.pay.base.R.string.qq_service_num_1)))
                    ToastUtils.showShortText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.copy_qq_to_clipboar, getString(com.fenberen.pay.base.R.string.qq_service_num_1)));
                break;
            case R.id.bind_phone:
                BindPhoneActivity.start(getActivity());
                break;
            case R.id.bind_email:
                BindEmailActivity.start(getActivity());
                break;
            case R.id.kf_phone:
                // ACTION_DIAL opens the dialer with the service number filled in; it does not
                // place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + getString(com.fenberen.pay.base.R.string.service_phone_1)));
                startActivity(callIntent);
                break;
            case R.id.kf_email:
                if (copyText(getString(com.fenberen.pay.base.R.string.email_service_num_1)))
                    ToastUtils.showShortText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.copy_qq_to_clipboar, getString(com.fenberen.pay.base.R.string.email_service_num_1)));
                break;
            case R.id.header:
                PersonActivity.start(getActivity());
                break;
            case R.id.setting_view:
                SettingActivity.launch(getActivity());
                break;

            case R.id.to_charge_view:
                // The stat event is reported before the recharge screen opens.
                StatReporter.reportEvent(StatCodes.codeWd000);
                RechargeActivity.start(getActivity());
                break;

            case R.id.coupon_rl:
                CouponDetailActivity.start(getActivity());
                break;

            case R.id.credit_ll:
                JifenRemarkActivity.launch(getActivity());
                break;

            case R.id.gift_money:
                GiftMoneyActivity.start(getActivity());
                break;
            case R.id.help:
                // The product id and mt=4 are appended as query parameters; for example, productId
                // 7 adds ?client_proid=7&mt=4 to the help address.
                SimpleBrowserActivity.start(getActivity(), AppConfig.helpUrl + "?client_proid=" + AppConfig.productId + "&mt=4");
                break;
            case R.id.buy_record_rl:
                PaymentRecordActivity.start(getActivity());
                break;
            case R.id.my_exchange_rl:
                GoodsRemarkActivity.start(getActivity());
                break;
            case R.id.contact_us_rl:
                // Setting 0 makes the intState observer hide the count badge before the message
                // screen opens.
                userViewModel.getIntState().setValue(0);
                MessageActivity.launch(getActivity());
                break;
            case R.id.reset_password:
                ResetPasswordActivity.start(getActivity());
                break;
            case R.id.to_sign:
                // Each click adds a new observer that removes itself after the first non-null sign
                // info, so it does not linger once data arrives.
                userViewModel.getSignInfo().observe(this, new Observer<Response_6002>() {
                    @Override
                    public void onChanged(Response_6002 response_6002) {
                        if (response_6002 == null)
                            return;
                        userViewModel.getSignInfo().removeObserver(this);
                        // Clearing the value stops a later click's new observer from receiving
                        // this stale info at once, because LiveData hands its current value to
                        // each new observer.
                        userViewModel.getSignInfo().setValue((Response_6002) null);
                        // Any popup still open is dismissed before the new one replaces the field.
                        if (weekSignPop != null)
                            weekSignPop.dismiss();

                        weekSignPop = new WeekSignPop(getActivity());
                        weekSignPop.showPopup();
                        weekSignPop.setData(response_6002);
                        weekSignPop.setListener(new WeekSignPop.WeekSignListener() {

                            @Override
                            public void onMessage(String action) {
                                checkFeature(action);
                            }

                            @Override
                            public void onSignClick() {
                                // Signing in goes through the view model. The result comes back
                                // through the getSignResult observer, which forwards it to
                                // whichever popup the field holds then.
                                userViewModel.signIn();
                            }
                        });
                    }
                });
                // Loading starts only after the observer is registered, so its result is caught.
                userViewModel.loadSignInfo();
                break;
            case R.id.go_to_vip:
                // The tag is the vip url stored by the user observer. With a String tag, the url
                // goes to handleNdAction, and the VIP screen opens only when that returns false; a
                // host that is not a BaseActivity does nothing. Without a String tag, the VIP
                // screen opens directly.
                if (v.getTag() instanceof String) {
                    if (getActivity() instanceof BaseActivity) {
                        if (!((BaseActivity) getActivity()).handleNdAction((String) v.getTag())) {
                            ChangXiangActivity.launch(getActivity());
                        }
                    }
                } else {
                    ChangXiangActivity.launch(getActivity());
                }

                break;
        }
    }

    /**
     * Returns a fixed hint when the account lacks the contact used for binding: the email when
     * use_bind_email is set, otherwise the phone. It returns an empty string when there is no user
     * info or that contact is already filled.
     */
    private String getAccountTip() {
        UserInfoData infoData = UserInfoManager.getInstance().getUserInfo();
        if (infoData != null) {
            if(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.use_bind_email)) {
                if (TextUtils.isEmpty(infoData.eMail)) {
                    return "切换账号邮箱温馨提示";
                }
            } else {
                if (TextUtils.isEmpty(infoData.phone)) {
                    return "切换账号手机温馨提示";
                }
            }
        }
        return "";
    }

}
