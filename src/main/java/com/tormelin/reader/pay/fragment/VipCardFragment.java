/*
 * Drives the membership card purchase screen: the user's avatar and membership status, two
 * horizontal lists of purchasable cards (standard from vipItems and plus from getItems), a rules
 * list, and customer-service contacts. initView styles the static views, starts loading, builds
 * the adapters, then observes PayViewModel's vip info and AccountViewModel's user cache. Each
 * vip-info emission rebinds both card lists and the status block. The selected card lives only in
 * PayViewModel: a tap stores it there and re-emits the current vip info so the observer redraws
 * the selection. buildPayParameter reads that same selection to build the payment request.
 */
package com.tormelin.reader.pay.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.pay.adapter.CardListAdapter;
import com.tormelin.reader.pay.adapter.RuleAdapter;
import com.tormelin.reader.pay.viewmodel.PayViewModel;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VipCardFragment  extends PayBaseFragment {
    @BindView(butterknife.R.id.title)
    TextView title;
    @BindView(R.id.card_type)
    ImageView cardType;
    @BindView(R.id.sub_title)
    TextView subTitle;
    @BindView(R.id.vip_type)
    ImageView vipType;
    @BindView(R.id.tip_view_group)
    ConstraintLayout tipViewGroup;
    @BindView(R.id.sign_card_title)
    TextView signCardTitle;
    @BindView(R.id.sign_cards)
    RecyclerView signCards;
    @BindView(R.id.sign_cards_desc)
    TextView signCardsDesc;
    @BindView(R.id.sign_card_plus_title)
    TextView signCardPlusTitle;
    @BindView(R.id.sign_cards_plus)
    RecyclerView signCardsPlus;
    @BindView(R.id.sign_cards_plus_desc)
    TextView signCardsPlusDesc;
    @BindView(R.id.rule_list)
    ExpandableHeightListView ruleList;
    @BindView(R.id.kf_phone)
    TextView kfPhone;
    @BindView(R.id.copy_qq_num)
    TextView copyQqNum;
    @BindView(R.id.inland_kf_group)
    LinearLayout inlandKfGroup;
    @BindView(R.id.kf_email)
    TextView kfEmail;
    @BindView(R.id.abroad_kf_group)
    LinearLayout abroadKfGroup;
    @BindView(R.id.header)
    UserHeadView header;

    /**
     * Assigned in the constructor and again in initView; the observers and click handlers use
     * whatever initView stored.
     */
    PayViewModel rechargeViewModel;
    /**
     * Created in setupRecyclers; bindResponse dereferences both adapters without a null check, so
     * they must exist before any vip-info emission reaches the observer.
     */
    CardListAdapter vipCardAdapter;
    CardListAdapter plusCardAdapter;
    RuleAdapter ruleAdapter;

    public VipCardFragment() {
        rechargeViewModel = getViewModel(PayViewModel.class);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.vip_card_fragment_layout;
    }

    @Override
    public PayParameterData buildPayParameter(boolean checkRepeatBuy) {
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        if (payViewModel == null)
            return null;

        Response_10301.Response_10301_ChargeItem chargeItem = payViewModel.getSelectedVipItem();
        if (chargeItem == null)
            return null;

        // Both default to buyable, so when vip info has not loaded yet the guard below is skipped
        // entirely.
        boolean canBuySVip = true;
        boolean canBuyVip = true;
        Response_10301 response = payViewModel.getVipInfo().getValue();
        if (response != null) {
            Response_10301.Response_10301_UserVipInfo userVipInfo = response.userVipInfo;
            Response_10301.VipBtn btn = response.vipBtnInfo;
            // Server-sent button flags take precedence; the end dates in the user info are only
            // the fallback when vipBtnInfo is absent.
            if (btn != null) {
                canBuySVip = btn.svipIsBuy;
                canBuyVip = btn.vipIsBuy;
            } else if (userVipInfo != null) {
                canBuyVip = TextUtils.isEmpty(userVipInfo.vipEndDate);
                canBuySVip = !TextUtils.isEmpty(userVipInfo.svipEndDate);
            }

            // 不可重复购买
            if (!ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.can_repeat_buy_sign_card) &&
                    checkRepeatBuy &&
                    (response.getItems().indexOf(chargeItem) != -1 && !canBuySVip ||
                            response.vipItems.indexOf(chargeItem) != -1 && !canBuyVip)
            ) {
                // Reached only when three conditions hold: the build flag forbids repeat buys, the
                // caller asked for the check, and the selection is blocked. It is blocked when it
                // is a plus item (in getItems) and plus is not buyable, or a standard item (in
                // vipItems) and standard is not buyable. For example, vipIsBuy false with a
                // vipItems card selected lands here. && binds tighter than ||, so each list check
                // pairs with its own flag.
                ToastUtils.showTopRes(com.fenberen.pay.base.R.string.has_sign_card_tip);
                return null;
            }
        }

        PayParameterData parameter = new PayParameterData();
        parameter.shopItemId = chargeItem.shopItem;
        parameter.itemId = chargeItem.itemId;
        // Concatenation turns needMoney into its string form, e.g. 30 becomes "30".
        parameter.payMoney = "" + chargeItem.needMoney;
        if (response != null) {
            // The last-purchase id and token are copied only when vip info is present; otherwise
            // they keep PayParameterData's defaults.
            parameter.lastBuyItemId = response.lastBuyItemId;
            parameter.lastBuyToken = response.lastBuyToken;
        }
        return parameter;
    }

    @Override
    protected void initView() {
        rechargeViewModel = getViewModel(PayViewModel.class);

        // The strings are passed through Html.fromHtml so any markup in them is rendered rather
        // than shown literally.
        copyQqNum.setText(Html.fromHtml(getString(com.fenberen.pay.base.R.string.qq_service_num_charge)));
        kfEmail.setText(Html.fromHtml(getString(com.fenberen.pay.base.R.string.service_email)));
        kfPhone.setText(Html.fromHtml(getString(com.fenberen.pay.base.R.string.service_phone)));

        // Each contact group is shown or removed according to its boolean resource, independently
        // of the other.
        inlandKfGroup.setVisibility(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.show_kf_phone) ? View.VISIBLE : View.GONE);
        abroadKfGroup.setVisibility(ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.show_kf_email) ? View.VISIBLE : View.GONE);

        // Both text colours are state lists keyed on the selected state, so they change when a
        // view's selected flag changes rather than being reset in code.
        subTitle.setTextColor(
                ColorUtils.createSelectedColorStateList(
                        Color.parseColor("#666666"),
                        Color.parseColor("#553016")
                )
        );
        title.setTextColor(
                ColorUtils.createSelectedColorStateList(
                        Color.parseColor("#666666"),
                        Color.parseColor("#553016")
                )
        );

        ViewCompat.setBackground(signCardsDesc, DrawableUtils.strokedDrawable(getContext(), Color.parseColor("#f3f3f3"), 0, 0, DisplayUtils.dpToPxAlt(2.0F)));
        ViewCompat.setBackground(signCardsPlusDesc, DrawableUtils.strokedDrawable(getContext(), Color.parseColor("#f3f3f3"), 0, 0, DisplayUtils.dpToPxAlt(2.0F)));

        // Order matters: loading starts first, the adapters are built next, and observation is
        // attached last, because bindResponse needs both adapters.
        loadPayData();
        setupRecyclers();
        observeData();
    }

    private void observeData() {
        // Bound to this fragment's lifecycle, so updates arrive only while it is active.
        // selectChargeItem re-emits through this same observer.
        rechargeViewModel.getVipInfo().observe(this, new Observer<Response_10301>() {
            @Override
            public void onChanged(Response_10301 result) {
                handleResponse(result);
            }

            private void handleResponse(Response_10301 result) {
                // Hides the dialog shown by loadPayData even when the result is null, so a failed
                // load does not leave it up.
                hideWaitDialog();
                if (result != null) {
                    bindResponse(result);
                    updateVipInfo(result.userVipInfo);

                    // 更新pay button状态
                    if (getActivity() instanceof RechargeActivity) {
                        ((RechargeActivity)getActivity()).updatePayButtons();
                    }
                }
            }
        });

        // The header avatar is set both here and in updateVipInfo from vipInfo.headImg; whichever
        // source emits last wins.
        AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
        accountViewModel.getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                handleUserInfo(userInfoData);
            }

            private void handleUserInfo(UserInfoData userInfoData) {
                if (userInfoData != null) {
                    header.setHeadUrl(userInfoData.userHeadImg);
                    header.setBadgeUrl(userInfoData.isVip, userInfoData.headFrameUrl);
                }
            }
        });
    }

    /**
     * Builds the status line from the two end dates. With both dates it is "A | B"; with one it is
     * that part alone; with neither it falls back to noVipRemark.
     */
    private void updateVipInfo(Response_10301.Response_10301_UserVipInfo vipInfo) {
        if (vipInfo == null)
            return;

        title.setText(vipInfo.nick);

        tipViewGroup.setSelected(vipInfo.isVipOrSvip);
        header.setHeadUrl(vipInfo.headImg);
        // The tag carries the URL that onViewClicked opens when tipViewGroup is tapped; it is null
        // until vip info arrives.
        tipViewGroup.setTag(vipInfo.toVipUrl);

        String tip = "";

        if (!TextUtils.isEmpty(vipInfo.vipEndDate)) {
            // The boolean resource chooses between DateUtils.formatRelativeTime output and the raw
            // server date string. Both dates go through the same Svip_tab_info_11 format string.
            if (ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_use_utc_time_zone)) {
                tip += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), DateUtils.formatRelativeTime(vipInfo.vipEndDate, false));
            } else {
                tip += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), vipInfo.vipEndDate);
            }
        }

        if (!TextUtils.isEmpty(vipInfo.svipEndDate)) {
            vipType.setVisibility(View.VISIBLE);

            // The separator is added only when the standard part is already present, so a
            // plus-only member gets no leading " | ".
            if (!TextUtils.isEmpty(tip)) {
                tip += " | ";
            }

            if (ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_use_utc_time_zone)) {
                tip += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), DateUtils.formatRelativeTime(vipInfo.svipEndDate, false));
            } else {
                tip += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), vipInfo.svipEndDate);
            }
        }

        if (TextUtils.isEmpty(tip)) {
            tip = vipInfo.noVipRemark;
        }

        subTitle.setText(tip);

        // The card artwork switches on isVipOrSvip, not on which end dates are set.
        if (vipInfo.isVipOrSvip) {
            cardType.setImageResource(R.drawable.vip_card_type);
        } else {
            cardType.setImageResource(R.drawable.vip_card_type_1);
        }
    }

    /**
     * The selection is read once and pushed into both adapters. A given item sits in at most one
     * list in practice, so only that list highlights it.
     */
    private void bindResponse(Response_10301 vipInfo) {
        Response_10301.Response_10301_ChargeItem selectedItem = rechargeViewModel.getSelectedVipItem();
        vipCardAdapter.setData(vipInfo.vipItems);
        vipCardAdapter.setSelectedItem(selectedItem);
        plusCardAdapter.setData(vipInfo.getItems());
        plusCardAdapter.setSelectedItem(selectedItem);

        // Counts are read after setData, so each title is hidden whenever its list comes back
        // empty.
        boolean showSignCards = vipCardAdapter.getItemCount() > 0;
        signCardTitle.setText(vipInfo.vipTitle);
        signCardTitle.setVisibility(showSignCards ? View.VISIBLE : View.GONE);

        boolean showCardPlus = plusCardAdapter.getItemCount() > 0;
        signCardPlusTitle.setText(vipInfo.svipTitle);
        signCardPlusTitle.setVisibility(showCardPlus ? View.VISIBLE : View.GONE);

        // A list's description shows only when the selected item belongs to that list. Selecting a
        // plus card hides the standard description and shows the plus one, and vice versa.
        boolean isSignItemSelected = vipInfo.vipItems.indexOf(selectedItem) > -1;
        signCardsDesc.setVisibility(isSignItemSelected ? View.VISIBLE : View.GONE);
        isSignItemSelected = vipInfo.getItems().indexOf(selectedItem) > -1;
        signCardsPlusDesc.setVisibility(isSignItemSelected ? View.VISIBLE : View.GONE);

        if (selectedItem != null) {
            // Both texts get the same tip, but the visibility rules above let only one of them
            // show.
            signCardsDesc.setText(selectedItem.tip);
            signCardsPlusDesc.setText(selectedItem.tip);
        }

        // Guarded because ruleAdapter is created in setupRecyclers.
        if (ruleAdapter != null) {
            ruleAdapter.setData(vipInfo.rules);
        }
    }

    private void loadPayData() {
        // The matching hide happens in the vip-info observer in observeData.
        showWaitDialog();
        PayViewModel payViewModel = getViewModel(PayViewModel.class);

        // When no category list is cached, the key is requested first with argument 2 and loading
        // follows. Otherwise vip info loads directly.
        if (!payViewModel.hasCategoryList()) {
            payViewModel.requestKeyThenLoad(2);
        } else {
            payViewModel.loadVipInfo();
        }
    }

    private void setupRecyclers() {
        vipCardAdapter = new CardListAdapter<>(getContext());

        // One decoration instance is shared by both lists. Each call reads the adapter of its own
        // parent, so the last-index check is per list.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount() - 1;
                // Offsets are left spacing before every card but the first, and right padding
                // after the last. With three cards: card 0 gets left 0, card 1 gets left 8dp, and
                // card 2 gets left 8dp plus right 12dp. With a single card, index 0 is also the
                // last, so it gets left 0 and right 12dp.
                outRect.set(DisplayUtils.dpToPxAlt(pos == 0 ? 0.0F : 8.0F), 0, pos == itemCount ? DisplayUtils.dpToPxAlt(12.0F) : 0, 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            }
        };

        // Card type 0 is given to the standard list and 1 to the plus list below.
        vipCardAdapter.setCardType(0);
        vipCardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The charge item is read from the view tag under style_click_wrap_data;
                // CardListAdapter must store it there for a tap to select anything.
                Response_10301.Response_10301_ChargeItem item = (Response_10301.Response_10301_ChargeItem)view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                selectChargeItem(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        signCards.setAdapter(vipCardAdapter);
        signCards.setLayoutManager(createHorizontalLayoutManager());
        signCards.addItemDecoration(itemDecoration);

        plusCardAdapter = new CardListAdapter<>(getContext());
        plusCardAdapter.setCardType(1);
        plusCardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Response_10301.Response_10301_ChargeItem item = (Response_10301.Response_10301_ChargeItem)view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                selectChargeItem(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        signCardsPlus.setAdapter(plusCardAdapter);
        signCardsPlus.setLayoutManager(createHorizontalLayoutManager());
        signCardsPlus.addItemDecoration(itemDecoration);

        ruleAdapter = new RuleAdapter(getContext());
        ruleList.setAdapter(ruleAdapter);
        ruleList.setExpanded(true);
    }

    /**
     * The selection must be stored before re-emitting, because the observer's bindResponse reads
     * it back from the view model. Setting the current value again, even unchanged, makes LiveData
     * notify observers and redraw the highlights. If no vip info has loaded, null is emitted and
     * only the dialog is hidden.
     */
    private void selectChargeItem(Response_10301.Response_10301_ChargeItem item) {
        // 这里需要按顺序执行
        rechargeViewModel.setSelectedVipItem(item);
        Response_10301 response_10301 = rechargeViewModel.getVipInfo().getValue();
        rechargeViewModel.getVipInfo().setValue(response_10301);
    }

    private RecyclerView.LayoutManager createHorizontalLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Every card's height is forced to match the RecyclerView, so cards in a row share
                // one height.
                RecyclerView.LayoutParams result = super.generateDefaultLayoutParams();
                result.height = RecyclerView.LayoutParams.MATCH_PARENT;
                return result;
            }
        };
    }

    @OnClick({R.id.kf_email, R.id.tip_view_group, R.id.copy_qq_num, R.id.kf_phone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.kf_email:
                // The toast appears only when copyText reports success.
                if (copyText(getString(com.fenberen.pay.base.R.string.email_service_num_1))) {
                    ToastUtils.showShortText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.copy_qq_to_clipboar, getString(com.fenberen.pay.base.R.string.email_service_num_1)));
                }
                break;
            case R.id.tip_view_group:
                Object obj = view.getTag();
                // Does nothing until updateVipInfo has stored a URL string in the tag.
                if (obj instanceof String) {
                    SimpleBrowserActivity.start(getContext(), (String) obj);
                }
                break;
            case R.id.kf_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent in = new Intent(Intent.ACTION_DIAL);
                in.setData(Uri.parse("tel:" + getString(com.fenberen.pay.base.R.string.service_phone_1)));
                startActivity(in);
                break;
            case R.id.copy_qq_num:
                if ( copyText(getString(com.fenberen.pay.base.R.string.qq_service_num_recharge))) {
                    ToastUtils.showShortText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.copy_qq_to_clipboar, getString(com.fenberen.pay.base.R.string.qq_service_num_recharge)));
                }
                break;
        }
    }
}
