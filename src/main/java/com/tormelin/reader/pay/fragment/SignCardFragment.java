/*
 * A payment screen that lists sign-card charge items in two horizontal lists, split by cardType:
 * items with 1 go to the plus list and any other value goes to the normal list. It also shows rule
 * text, the user's header and customer-service contacts. initView fills the static text and
 * backgrounds, starts loading, creates the adapters, then observes PayViewModel's charge info and
 * AccountViewModel's user cache. PayViewModel holds the shared state: its selected charge item
 * decides which list shows a tip and is what buildPayParameter turns into a payment request.
 * Picking an item re-posts the same charge info so the observer redraws everything.
 */
package com.tormelin.reader.pay.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.tormelin.beandata.pay.Response_1030;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.DateUtils;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.SpanTextUtils;
import com.tormelin.commonlib.view.UserHeadView;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pay.adapter.ChargeItemAdapter;
import com.tormelin.reader.pay.adapter.RuleAdapter;
import com.tormelin.reader.pay.viewmodel.PayViewModel;
import com.jr.changduxiaoshuo.R;

import java.util.ArrayList;
import java.util.List;

public class SignCardFragment extends PayBaseFragment {

    /**
     * Holds the charge items whose cardType is not 1. It is created in initAdapters and refilled
     * on each charge-info emission.
     */
    ChargeItemAdapter signCardAdapter;
    /**
     * Holds the charge items whose cardType is 1, filled by the same observer pass as
     * signCardAdapter.
     */
    ChargeItemAdapter signCardPlusAdapter;
    private RuleAdapter ruleAdapter;
    @BindView(R.id.header)
    UserHeadView header;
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

    @Override
    protected int getLayoutId() {
        return R.layout.sign_card_fragment_layout;
    }

    /**
     * Builds the request from PayViewModel's selected item. It returns null when there is no view
     * model, no selection, or a blocked repeat purchase. The repeat check runs only when
     * needCheckRepeat is true and can_repeat_buy_sign_card is false. If the charge info or its
     * SignCard is null, the check is skipped and a request is still built.
     */
    @Override
    public PayParameterData buildPayParameter(boolean needCheckRepeat) {
        PayParameterData payParameterData = null;
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        if (payViewModel != null) {
            Response_1030.Response_1030_ChargeItem selected = payViewModel.getSelectedChargeItem();
            if (selected != null) {
                Response_1030 info = payViewModel.getChargeInfo().getValue();

                if (info != null && info.SignCard != null) {
                    Response_1030.Response_1030_SignCard signCard = info.SignCard;
                    boolean hasDate = !TextUtils.isEmpty(signCard.ExpireDate);
                    boolean hasDate1 = !TextUtils.isEmpty(signCard.plusExpireDate);

                    boolean canRepeatBuySignCard = ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.can_repeat_buy_sign_card);
                    if (!canRepeatBuySignCard && needCheckRepeat) {

                        // A cardType 1 item is refused when plusExpireDate is non-empty, and a
                        // cardType 0 item when ExpireDate is non-empty. Other cardType values
                        // pass. With only plusExpireDate set, a plus item shows the toast and gets
                        // null, while a normal item goes through.
                        if (((selected.cardType == 1) && (hasDate1)) || ((selected.cardType == 0) && (hasDate))) {
                            ToastUtils.showTopRes(com.fenberen.pay.base.R.string.has_sign_card_tip);
                            return null;
                        }
                    }
                }
                payParameterData = new PayParameterData();
                payParameterData.shopItemId = selected.ShopItem;
                payParameterData.itemId = selected.ItemId;
                // NeedMoney becomes text by string concatenation, so payMoney holds Java's default
                // string form of that value.
                payParameterData.payMoney = "" + selected.NeedMoney;
            }
        }
        return payParameterData;
    }

    @Override
    protected void initView() {
        // The contact strings are parsed as HTML so any markup in the resources renders in the
        // text views.
        copyQqNum.setText(Html.fromHtml(getString(com.fenberen.pay.base.R.string.qq_service_num_charge)));
        kfEmail.setText(Html.fromHtml(getString(com.fenberen.pay.base.R.string.service_email)));
        kfPhone.setText(Html.fromHtml(getString(com.fenberen.pay.base.R.string.service_phone)));

        // Each contact group follows its own resource flag, so both, one or neither may be
        // visible.
        boolean showKfPhone = ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.show_kf_phone);
        inlandKfGroup.setVisibility(showKfPhone ? View.VISIBLE : View.GONE);
        boolean showKfEmail = ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.show_kf_email);
        abroadKfGroup.setVisibility(showKfEmail ? View.VISIBLE : View.GONE);

        //设置用户信息字体选中颜色切换
        subTitle.setTextColor(ColorUtils
                .createSelectedColorStateList(Color.parseColor("#666666"), Color.parseColor("#ffffff")));
        title.setTextColor(ColorUtils
                .createSelectedColorStateList(Color.parseColor("#666666"), Color.parseColor("#ffffff")));

        // Each desc view gets a drawable built for it instead of sharing one instance between the
        // two views.
        Drawable background = DrawableUtils
                .strokedDrawable(getContext(), Color.parseColor("#f3f3f3"), 0, 0, DisplayUtils.dpToPxAlt(2.0F));
        ViewCompat.setBackground(signCardsDesc, background);
        background = DrawableUtils
                .strokedDrawable(getContext(), Color.parseColor("#f3f3f3"), 0, 0, DisplayUtils.dpToPxAlt(2.0F));
        ViewCompat.setBackground(signCardsPlusDesc, background);

        // bindViewModel must stay after initRuleList and initAdapters. Its observer writes into
        // all three adapters, and LiveData can deliver a held value as soon as the fragment is
        // active.
        loadData();
        initRuleList();
        initAdapters();
        bindViewModel();
    }

    private void bindViewModel() {
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        // Runs for every charge-info value, including the re-post from onChargeItemSelected.
        // Hiding the wait dialog first closes it even when the value is null.
        payViewModel.getChargeInfo().observe(this, new Observer<Response_1030>() {
                @Override
                public void onChanged(Response_1030 response_1030) {
                    hideWaitDialog();

                    if (response_1030 != null) {
                        List<Response_1030.Response_1030_ChargeItem> signCardList = new ArrayList<>();
                        List<Response_1030.Response_1030_ChargeItem> signCardPlusList = new ArrayList<>();
                        // A null item here would throw on cardType, so neither list built below
                        // ever contains null.
                        for (Response_1030.Response_1030_ChargeItem item : response_1030.getChargeItems()) {
                            if (item.cardType == 1) {
                                signCardPlusList.add(item);
                            } else {
                                signCardList.add(item);
                            }
                        }

                        // Both adapters get the same selection, though at most one list contains
                        // that item.
                        Response_1030.Response_1030_ChargeItem item = payViewModel.getSelectedChargeItem();

                        signCardAdapter.setDataArray(signCardList);
                        signCardAdapter.setSelectItem(item);

                        signCardPlusAdapter.setDataArray(signCardPlusList);
                        signCardPlusAdapter.setSelectItem(item);

                        // A list's title hides when that list has no items.
                        signCardTitle.setVisibility(signCardAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                        signCardPlusTitle.setVisibility(signCardPlusAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

                        // Only the list holding the selected item shows its desc. With no
                        // selection, indexOf(null) is -1 in both lists, so both hide.
                        signCardsDesc.setVisibility(signCardList.indexOf(item) > -1 ? View.VISIBLE : View.GONE);
                        signCardsPlusDesc.setVisibility(signCardPlusList.indexOf(item) > -1 ? View.VISIBLE : View.GONE);

                        if (item != null) {
                            // Literal backslash-n pairs in Tip become <br> before HTML parsing, so
                            // they come out as line breaks in the plain string. Both desc views
                            // get the same text because at most one of them is visible.
                            signCardsDesc.setText(SpanTextUtils.colorNumbers(getContext(), Html.fromHtml(item.Tip.replace("\\n", "<br>")).toString()));
                            signCardsPlusDesc.setText(SpanTextUtils.colorNumbers(getContext(), Html.fromHtml(item.Tip.replace("\\n", "<br>")).toString()));
                        }

                        ArrayList<Response_1030.Response_1030_Rule> rules = response_1030.Rules;
                        ruleAdapter.setDataArray(rules);

                        // Without a SignCard, the tip area, subtitle and vipType keep whatever
                        // state they had before.
                        if (response_1030.SignCard != null) {
                            tipViewGroup.setSelected(response_1030.SignCard.HasMonthCard);
                            cardType.setVisibility(View.GONE);

                            // The normal and plus expiry lines each go through the
                            // Svip_tab_info_11 template and are joined with " | ". When
                            // is_use_utc_time_zone is set, each date first goes through
                            // DateUtils.formatRelativeTime. Both dates set gives "A | B"; only the
                            // plus date gives "B" with no separator.
                            String src = "";
                            if (response_1030.SignCard.HasMonthCard) {
                                if (!TextUtils.isEmpty(response_1030.SignCard.ExpireDate)) {
                                    if (ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_use_utc_time_zone)) {
                                        src += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), DateUtils
                                                .formatRelativeTime(response_1030.SignCard.ExpireDate, false));
                                    } else {
                                        src += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), response_1030.SignCard.ExpireDate);
                                    }
                                }
                                boolean b = !TextUtils.isEmpty(response_1030.SignCard.plusExpireDate);
                                if (b) {
                                    if (!TextUtils.isEmpty(src)) {
                                        src += " | ";
                                    }
                                    if (ResourceUtils.getBoolean2(com.fenberen.pay.base.R.bool.is_use_utc_time_zone)) {
                                        src += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), DateUtils
                                                .formatRelativeTime(response_1030.SignCard.plusExpireDate, false));
                                    } else {
                                        src += String.format(ResourceUtils.getString(com.fenberen.pay.base.R.string.Svip_tab_info_11), response_1030.SignCard.plusExpireDate);
                                    }
                                }
                                // vipType is updated only in the month-card branch, so without a
                                // month card it keeps its previous visibility.
                                vipType.setVisibility(b ? View.VISIBLE : View.GONE);
                            } else {
                                // Without a month card, the server's remark is shown as-is and no
                                // expiry text is built.
                                src = response_1030.SignCard.noMonthCardRemark;
                            }

                            subTitle.setText(src);
                            subTitle.setSelected(response_1030.SignCard.HasMonthCard);
                        }
                    }
                    // Runs for every emission, null included, so the host activity's pay buttons
                    // track the current selection.
                    if (getActivity() instanceof RechargeActivity) {
                        ((RechargeActivity) getActivity()).updatePayButtons();
                    }
                }
            }
        );
        // A null user value leaves the header, badge and nickname as they were.
        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                if (userInfoData != null) {
                    header.setHeadUrl(userInfoData.userHeadImg);
                    header.setBadgeUrl(userInfoData.isVip, userInfoData.headFrameUrl);
                    title.setText(userInfoData.nickName);
                }
            }
        });
    }

    /**
     * The phone entry dials service_phone_1 as a tel: URI rather than the displayed service_phone
     * text. The other two entries copy a string resource through copyText and show a toast only
     * when copyText returns true.
     */
    @OnClick({R.id.kf_phone, R.id.copy_qq_num, R.id.kf_email})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.kf_phone:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + getString(com.fenberen.pay.base.R.string.service_phone_1));
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.copy_qq_num:
                if (copyText(getString(com.fenberen.pay.base.R.string.qq_service_num_recharge))) {
                    String qqNum = getString(com.fenberen.pay.base.R.string.qq_service_num_recharge);
                    ToastUtils.showShortText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.copy_qq_to_clipboar, qqNum));
                }
                break;
            case R.id.kf_email:
                if (copyText(getString(com.fenberen.pay.base.R.string.email_service_num_1))) {
                    String qqNum = getString(com.fenberen.pay.base.R.string.email_service_num_1);
                    ToastUtils.showShortText(ResourceUtils.getFormattedString(com.fenberen.pay.base.R.string.copy_qq_to_clipboar, qqNum));
                }
                break;
        }
    }

    /**
     * Adds nothing beyond the base fragment's behaviour.
     */
    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * Both lists read the clicked item from the view tag under style_click_wrap_data and pass it
     * to onChargeItemSelected, so clicks in either list share one selection path.
     */
    private void initAdapters() {
        signCardAdapter = new ChargeItemAdapter(getActivity());
        signCardAdapter.setCardType(0);
        signCardAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Response_1030.Response_1030_ChargeItem item = (Response_1030.Response_1030_ChargeItem) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                onChargeItemSelected(item);
            }
        });

        signCards.setAdapter(signCardAdapter);
        // A RecyclerView needs its own layout manager, so createLayoutManager returns a new
        // instance on each call.
        signCards.setLayoutManager(createLayoutManager());

        signCardPlusAdapter = new ChargeItemAdapter(getActivity());
        signCardPlusAdapter.setCardType(1);
        signCardPlusAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Response_1030.Response_1030_ChargeItem item = (Response_1030.Response_1030_ChargeItem) view.getTag(com.fenberen.pay.base.R.id.style_click_wrap_data);
                onChargeItemSelected(item);
            }
        });

        signCardsPlus.setAdapter(signCardPlusAdapter);
        signCardsPlus.setLayoutManager(createLayoutManager());
    }

    /**
     * Stores the selection, then sets the charge info to its current value. LiveData notifies
     * observers on every setValue, even when the value is unchanged, so the observer reruns and
     * redraws selection, desc visibility and tip. setValue must run on the main thread, which
     * click callbacks do.
     */
    private void onChargeItemSelected(Response_1030.Response_1030_ChargeItem item) {
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        payViewModel.setSelectedChargeItem(item);
        // 重新设置当前数据以刷新列表
        Response_1030 response = payViewModel.getChargeInfo().getValue();
        payViewModel.getChargeInfo().setValue(response);
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams layoutParams = super.generateDefaultLayoutParams();
                // Each horizontal item fills the list's height.
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
                return layoutParams;
            }
        };
    }

    /**
     * Shows the wait dialog, which the charge-info observer hides. Without a category list it
     * calls requestKeyThenLoad(1); otherwise it reloads the charge info directly.
     */
    private void loadData() {
        showWaitDialog();
        PayViewModel payViewModel = getViewModel(PayViewModel.class);
        if (!payViewModel.hasCategoryList()) {
            payViewModel.requestKeyThenLoad(1);
        } else {
            payViewModel.loadChargeInfo();
        }
    }

    /**
     * The rule adapter starts empty and gets its data from response_1030.Rules in the charge-info
     * observer.
     */
    private void initRuleList() {
        ruleAdapter = new RuleAdapter(getActivity());
        ruleList.setAdapter(ruleAdapter);
        ruleList.setExpanded(true);
    }
}
