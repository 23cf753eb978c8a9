/*
 * Builds a bottom popup for buying a VIP or SVIP plan. The constructor fills the plan list from
 * the response, picks the starting tab and wires every button. selectTab is the central step used
 * by the constructor, each tab tap and the switch button; it swaps the plan list, the adapter's
 * view type, and the enabled state of the agreement and open buttons. The open button reads the
 * selected payment view and the single selected plan and hands them to PayCallback. payType and
 * the adapter's selection are the state shared between these handlers.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.user.VipData;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.action.NdActionDispatcher;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.BottomPopup;
import com.tormelin.commonlib.common.ColorUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.CommonPrefs;
import com.tormelin.commonlib.view.DrawableTextView;
import com.tormelin.commonlib.view.ExpandableHeightListView;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.reader.adapter.ChangXiangVipChargeItemAdapter;
import com.tormelin.reader.util.HtmlUtils;

import java.util.Arrays;
import java.util.List;

public class ChangXiangVipChargePopupWindow extends BottomPopup {
    /**
     * Starts from the stored payment choice; doOpen overwrites it with whichever payment view is
     * selected, and the new value persists across taps.
     */
    int payType = CommonPrefs.getPayType();
    private Response_10301 response;
    ChangXiangVipChargeItemAdapter itemAdapter;
    ChangXiangVipChargePopupWindow.PayCallback listener;
    private final int aliPayType = 3;
    private final int wxPayType = 14;
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only String tags are treated as links; each agreement view carries its link as its
            // tag, set at the end of the constructor. Example: a tag of "u" opens
            // "u?client_proid=" plus AppConfig.productId plus "&mt=4".
            if (v.getTag() instanceof String) {
                String link = (String) v.getTag();
                SimpleBrowserActivity.start(context, link + "?client_proid=" + AppConfig.productId + "&mt=" + 4);
            }
        }
    };

    public static interface PayCallback {
        /**
         * Called from the open button with the chosen payment type and the selected plan's
         * shopItem, itemId and needMoney; this class always passes an empty string as tips.
         */
        void onPayRequested(int payType, String shopId, String payPoint, int payMoney, String tips);

        void onCancel();
    }

    public void setListener(PayCallback listener) {
        this.listener = listener;
    }

    @Override
    protected AbsPopupWindow.ViewHolder createViewHolder() {
        return createHolder();
    }

    public ChangXiangVipChargePopupWindow(Activity context, Response_10301 response, VipData vipData, int dataType) {
        super(context);
        this.response = response;
        // The adapter must exist before selectTab runs below, since selectTab swaps its items and
        // view type.
        itemAdapter = new ChangXiangVipChargeItemAdapter(context);
        ViewHolder holder = (ViewHolder) getViewHolder();
        holder.items.setAdapter(itemAdapter);
        itemAdapter.setItems(response.getItems());
        holder.tabVip.setText(response.vipTitle);
        holder.tabSvip.setText(response.svipTitle);

        // The resource text's %d is turned into %s so the month count can be passed as a coloured
        // HTML string. With vipUpMonth 3 the placeholder becomes "3" in #d27900, and a missing
        // vipUpSvipInfo shows 0.
        String info = String.format(ResourceUtils.getString(R.string.Svip_tab_info_9).replace("%d", "%s")
                , HtmlUtils.colorText(String.valueOf(response.vipUpSvipInfo == null ? 0 : response.vipUpSvipInfo.vipUpMonth), "#d27900"));
        holder.vipUpInfo.setText(Html.fromHtml(info));
        // dataType is clamped into the tab array only to pick the view, while the raw value goes
        // on to selectTab. Example: dataType 2 selects index 1, tabSvip, with svip 2, which opens
        // the upgrade list when the response allows it; dataType -1 selects tabVip.
        int selectIndex = Math.max(0, Math.min(dataType, holder.tabViews.length - 1));
        selectTab(holder.tabViews[selectIndex], dataType);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf yields 0 for tabVip and 1 for tabSvip, so a tab tap never asks for the
                // upgrade list, which needs 2.
                selectTab(v, Arrays.asList(((ViewHolder) getViewHolder()).tabViews).indexOf(v));
            }
        };
        for (View v : holder.tabViews) {
            v.setOnClickListener(l);
        }
        holder.items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selects only the tapped plan; doOpen later proceeds only when getSelectedItems
                // returns a single item.
                Response_10301.Response_10301_ChargeItem item = (Response_10301.Response_10301_ChargeItem) itemAdapter.getItem(position);
                ChangXiangVipChargePopupWindow.this.itemAdapter.selectOnly(item);
                ChangXiangVipChargePopupWindow.this.itemAdapter.notifyDataSetChanged();

            }
        });
        if (ResourceUtils.getBoolean2(R.bool.use_google)) {
            holder.payWays.setVisibility(View.GONE);
        } else {
            holder.bottomAnd.setVisibility(View.GONE);
            holder.autoTip.setVisibility(View.GONE);
            // When use_google is false, the stored payType preselects a payment view: 14 selects
            // wxPay and any other value selects aliPay.
            if (payType == wxPayType) {
                holder.wxPay.setSelected(true);
            } else {
                holder.aliPay.setSelected(true);
            }
        }

        holder.goSvip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within one second
                if (!ClickUtils.isClickAllowed(v.getId(), 1000)) {
                    return;
                }
                if (response != null
                        && response.vipUpSvipInfo != null
                        && !TextUtils.isEmpty(response.vipUpSvipInfo.svipWebUrl)) {
                    NdActionDispatcher.create(context).dispatch(null, response.vipUpSvipInfo.svipWebUrl, null, null);
                }
            }
        });

        holder.switchVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds whether the upgrade list is showing, as set by selectTab; flipping
                // it and passing 2 or 1 toggles between the upgrade list and the regular SVIP
                // list.
                boolean upgrade = ((boolean) v.getTag()) ? false : true;
                v.setTag(upgrade);
                selectTab(((ViewHolder) getViewHolder()).tabSvip, upgrade ? 2 : 1);
            }
        });

        holder.vipUpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUpInfoPopup vipUpInfoPopup = new VipUpInfoPopup(context, response.vipUpSvipInfo);
                vipUpInfoPopup.showAtView(v);
            }
        });

        holder.readed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.readed.setSelected(!holder.readed.isSelected());
                holder.doOpen.setEnabled(holder.readed.isSelected());
            }
        });

        holder.doOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((ViewHolder) getViewHolder()).readed.isSelected()) {
                    ToastUtils.showTopRes(R.string.read_tip);
                    return;
                }
                // If neither payment view is selected, payType keeps its previous value, which is
                // the stored preference when use_google is true and neither was preselected.
                if (holder.wxPay.isSelected()) {
                    payType = wxPayType;
                } else if (holder.aliPay.isSelected()) {
                    payType = aliPayType;
                }
                Response_10301.Response_10301_ChargeItem item = null;
                List<Response_10301.Response_10301_ChargeItem> items = ChangXiangVipChargePopupWindow.this.itemAdapter.getSelectedItems();
                // With zero or several selected plans, item stays null and no payment is
                // requested.
                if (items.size() == 1) {
                    item = items.get(0);
                }
                if (item != null) {
                    if (listener != null) {
                        listener.onPayRequested(payType, item.shopItem, item.itemId, item.needMoney, "");
                    }
                }
            }
        });
        if (vipData != null) {
            holder.vipRightTitleTip.setText(vipData.rightTitle);
        }
        holder.autoTip.setOnClickListener(tagClickListener);
        holder.vipTip.setOnClickListener(tagClickListener);
        holder.autoTip.setTag(ResourceUtils.getString(R.string.auto_tip_agreement));
        holder.vipTip.setTag(ResourceUtils.getString(R.string.vip_tip_agreement));
    }

    /**
     * Marks view as the selected tab and rebuilds the panel for it. svip is 2 to ask for the
     * upgrade list, and this is honoured only on the SVIP tab when response.canUpSvip() is true.
     * Example: tabSvip with svip 2 and canUpSvip true shows upVipItems with view type 1 and the
     * upgrade info; svip 1 shows getItems() with view type 0. The agreement is enabled whenever
     * use_google is false, otherwise from the matching vipBtnInfo flag, and doOpen additionally
     * needs the agreement checked.
     */
    private void selectTab(View view, int svip) {
        ViewHolder holder = (ViewHolder) getViewHolder();
        for (View v : holder.tabViews) {
            v.setSelected(view == v);
        }
        // true when this is not the Google Play build
        boolean google = !ResourceUtils.getBoolean2(R.bool.use_google);
        boolean isSvip = view == holder.tabSvip;
        holder.panel_svip_note.setVisibility(isSvip && google ? View.VISIBLE : View.GONE);
        if (isSvip) {
            boolean canUpSVip = response.canUpSvip();
            holder.vipUpInfo.setVisibility(canUpSVip && svip == 2 ? View.VISIBLE : View.GONE);
            List<Response_10301.Response_10301_ChargeItem> items = canUpSVip && svip == 2 ? response.upVipItems : response.getItems();
            itemAdapter.setViewType(canUpSVip && svip == 2 ? 1 : 0);
            setChargeItems(items);
            holder.switchVip.setText(canUpSVip && svip == 2 ? R.string.Svip_tab_button_1 : R.string.Svip_tab_button_2);
            holder.switchVip.setVisibility(canUpSVip ? View.VISIBLE : View.GONE);
            holder.switchVip.setTag(canUpSVip && svip == 2);

            boolean enabled = google || (canUpSVip && svip == 2 ? response.vipBtnInfo.upSvipIsBuy : response.vipBtnInfo.svipIsBuy);
            // Because doOpen also requires readed to be checked, unchecking the agreement disables
            // it in either mode.
            holder.doOpen.setEnabled(holder.readed.isSelected() && enabled);
            holder.readed.setEnabled(enabled);
        } else {
            holder.vipUpInfo.setVisibility(View.GONE);
            // The VIP tab ignores svip and always uses vipItems with view type 0; a null
            // vipBtnInfo counts as a false flag here.
            setChargeItems(response.vipItems);
            itemAdapter.setViewType(0);
            holder.doOpen.setEnabled(holder.readed.isSelected() && (google || response.vipBtnInfo != null && response.vipBtnInfo.vipIsBuy));
            holder.readed.setEnabled(google || response.vipBtnInfo != null && response.vipBtnInfo.vipIsBuy);
        }
    }

    /**
     * Replaces the adapter's items and preselects the first plan. An empty list leaves nothing
     * selected, so doOpen then requests no payment.
     */
    private void setChargeItems(List<Response_10301.Response_10301_ChargeItem> items) {
        itemAdapter.setItems(items);
        if (!items.isEmpty()) {
            itemAdapter.selectOnly(items.get(0));
        }
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(com.jr.changduxiaoshuo.R.layout.layout_chang_xiang_vip_cahrge, null);
    }

    protected ChangXiangVipChargePopupWindow.ViewHolder createHolder() {
        return new ChangXiangVipChargePopupWindow.ViewHolder();
    }

    public static class ViewHolder implements BottomPopup.ViewHolder {
        @BindView(com.jr.changduxiaoshuo.R.id.items)
        ExpandableHeightListView items;

        @BindView(com.jr.changduxiaoshuo.R.id.wx_pay)
        DrawableTextView wxPay;
        @BindView(com.jr.changduxiaoshuo.R.id.ali_pay)
        DrawableTextView aliPay;
        @BindView(com.jr.changduxiaoshuo.R.id.pay_ways)
        LinearLayout payWays;
        @BindView(com.jr.changduxiaoshuo.R.id.read_ed)
        TextView readed;
        @BindView(com.jr.changduxiaoshuo.R.id.vip_tip)
        TextView vipTip;
        @BindView(com.jr.changduxiaoshuo.R.id.bottom_and)
        TextView bottomAnd;
        @BindView(com.jr.changduxiaoshuo.R.id.auto_tip)
        TextView autoTip;
        @BindView(com.jr.changduxiaoshuo.R.id.do_open)
        TextView doOpen;
        @BindView(com.jr.changduxiaoshuo.R.id.vip_right_title_tip)
        TextView vipRightTitleTip;
        @BindView(com.jr.changduxiaoshuo.R.id.tab_vip)
        TextView tabVip;
        @BindView(com.jr.changduxiaoshuo.R.id.tab_svip)
        TextView tabSvip;
        @BindView(com.jr.changduxiaoshuo.R.id.go_svip)
        TextView goSvip;
        @BindView(com.jr.changduxiaoshuo.R.id.switch_vip)
        TextView switchVip;
        @BindView(com.jr.changduxiaoshuo.R.id.panel_svip_note)
        LinearLayout panel_svip_note;
        @BindView(com.jr.changduxiaoshuo.R.id.vip_up_info)
        TextView vipUpInfo;

        /**
         * Not bound by ButterKnife; bind fills it as tabVip then tabSvip, and that order makes
         * index 0 the VIP tab and index 1 the SVIP tab everywhere.
         */
        View[] tabViews;
        @BindView(com.jr.changduxiaoshuo.R.id.vip_tabs)
        View vipTabs;

        @Override
        public void bind(View view) {
            // After binding, the list is configured and the state-based backgrounds and text
            // colours are built in code.
            ButterKnife.bind(this, view);
            items.setExpanded(true);
            items.setTouchable(true);
            // doOpen's background and text colour follow its enabled state, so selectTab and the
            // readed listener change its look just by calling setEnabled.
            ViewCompat.setBackground(doOpen, DrawableUtils.createEnabledStateDrawable(
                    DrawableUtils.solidDrawableWithRadius(view.getContext(), Color.parseColor("#d4d4d4"), 0)
                    , doOpen.getContext().getResources().getDrawable(com.jr.changduxiaoshuo.R.drawable.bg_btn_open_vip)));

            doOpen.setTextColor(ColorUtils.createEnabledColorStateList(Color.parseColor("#666666"), ResourceUtils.getColor(R.color.uniform_text_1)));

            // Both tabs get the same selected-state colours and backgrounds, so the setSelected
            // calls in selectTab drive their look.
            tabSvip.setTextColor(ColorUtils.createSelectedColorStateList(
                    ResourceUtils.getColor(R.color.uniform_text_21)
                    , Color.parseColor("#b37101"))
            );

            Drawable drawable2 = DrawableUtils.createSelectedStateDrawable(DrawableUtils.solidDrawableWithRadius(view.getContext(), Color.parseColor("#e5e5e5"), 0)
                    , DrawableUtils.solidDrawableWithRadius(view.getContext(), Color.parseColor("#f3f3f3"), 0));
            ViewUtils.setBackground(tabSvip, drawable2);

            tabVip.setTextColor(ColorUtils.createSelectedColorStateList(
                    ResourceUtils.getColor(R.color.uniform_text_21)
                    , Color.parseColor("#b37101"))
            );

            Drawable drawable = DrawableUtils.createSelectedStateDrawable(DrawableUtils.solidDrawableWithRadius(view.getContext(), Color.parseColor("#e5e5e5"), 0)
                    , DrawableUtils.solidDrawableWithRadius(view.getContext(), Color.parseColor("#f3f3f3"), 0));
            ViewCompat.setBackground(tabVip, drawable);


            tabViews = new View[]{tabVip, tabSvip};
            // The agreement starts checked, so at first doOpen's enabled state depends only on the
            // purchase flags.
            readed.setSelected(true);
            // The tab strip and SVIP note show only when use_google is true; selectTab later sets
            // the note's visibility again for the chosen tab.
            boolean withSvip = ResourceUtils.getBoolean2(R.bool.use_google) ? true : false;
            vipTabs.setVisibility(withSvip ? View.VISIBLE : View.GONE);
            panel_svip_note.setVisibility(withSvip ? View.VISIBLE : View.GONE);
        }

        @OnClick({com.jr.changduxiaoshuo.R.id.wx_pay, com.jr.changduxiaoshuo.R.id.ali_pay})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case com.jr.changduxiaoshuo.R.id.wx_pay:
                case com.jr.changduxiaoshuo.R.id.ali_pay:
                    // Selecting one payment view clears the other, so at most one is selected when
                    // doOpen reads them.
                    aliPay.setSelected(view == aliPay);
                    wxPay.setSelected(view == wxPay);
                    break;
            }
        }
    }


}
