/*
 * Shows the confirmation dialog for exchanging a points-shop item and, when the exchange result
 * says points are lacking, a second dialog with a button to gain points. showExchangeDialog fills
 * one layout through ExchangeContentHolder, whose two panels each show themselves only for their
 * kind of item (virtual or physical). For a physical item, the left button opens the address
 * screen for a result, and the exchange button will not send until the address, name and phone are
 * all non-empty; setAddress pushes a new address into the dialog already shown. Each exchange
 * result goes first to the optional exchangeListener, then the dialog closes and either the gain
 * dialog or a toast follows. Showing either dialog again dismisses the previous one of its kind.
 */
package com.tormelin.reader.credit;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenberen.pay.base.R;
import com.tormelin.apilib.image.ImageLoader;
import com.tormelin.beandata.credit.AddressInfo;
import com.tormelin.beandata.credit.JiFenShopItem;
import com.tormelin.commonlib.common.ActivityContext;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.d.CustomViewDialog;
import com.tormelin.commonlib.image.ImageLoaderHolder;
import com.tormelin.reader.activity.ExchangeActivity;
import com.tormelin.reader.activity.ExchangeAddressActivity;
import com.changu.imageviewlib.roundimageview.RoundedImageView;

public class ExchangeDialog {

    private CreditApi api = new CreditApi();

    /**
     * Starts as an empty AddressInfo, so the address check on the exchange button has an object to
     * read before setAddress is first called.
     */
    private AddressInfo address = new AddressInfo();

    /**
     * Stores the address for the next exchange-button check and, once a dialog has been built,
     * redraws its address lines.
     */
    public void setAddress(AddressInfo address) {
        this.address = address;
        if (contentHolder != null) {
            contentHolder.bindAddress(address);
        }
    }

    private CustomViewDialog exchangeDialog;
    private CustomViewDialog gainDialog;

    /**
     * Replaced on every showExchangeDialog call, so setAddress always updates the most recently
     * built dialog.
     */
    private ExchangeContentHolder contentHolder;

    private CreditApi.ExchangeCallback exchangeListener;

    public void setExchangeListener(CreditApi.ExchangeCallback exchangeListener) {
        this.exchangeListener = exchangeListener;
    }

    /**
     * Returns without showing anything when activityContext is null. Any exchange dialog still
     * open is dismissed before a new one is built.
     */
    public void showExchangeDialog(final ActivityContext activityContext, final JiFenShopItem item, final ExchangeDialog.GainJiFenCallback callback) {
        if (activityContext == null) {
            return;
        }

        if (exchangeDialog != null) {
            exchangeDialog.dismiss();
            exchangeDialog = null;
        }

        final boolean isVirtual = item.isVirtual();
        // A one-element array lets the anonymous listeners change this flag. It is created fresh
        // for each dialog, so a new dialog starts out not exchanging.
        final boolean[] exchanging = {false};

        // Virtual items get a cancel button on the left; physical items get an edit-address button
        // there instead.
        int leftRes = isVirtual ? (R.string.cancel) : (R.string.edit_address);
        View view = View.inflate(activityContext.getContext(), com.jr.changduxiaoshuo.R.layout.exchange_dialog_layout, null);
        exchangeDialog = new CustomViewDialog(activityContext.getContext(), 0, view, leftRes, R.string.exchange);
        // Keeps the dialog open when a button is pressed, so it is still there after the address
        // screen returns. It closes only through the explicit dismiss calls below.
        exchangeDialog.setDismissOnButtonClick(false);

        exchangeDialog.setListener(new CustomViewDialog.OnCustomButtonClickListener() {
            @Override
            public void onFirstButtonClick(final int paramId) {
                // For a virtual item the left button just closes the dialog. For a physical item
                // it starts the address screen with REQUEST_ADDRESS, and the hosting activity
                // receives the result.
                if (isVirtual) {
                    exchangeDialog.dismiss();
                } else {
                    // 更改地址
                    Intent intent = new Intent(activityContext.getContext(), ExchangeAddressActivity.class);
                    activityContext.startActivityForResult(intent, ExchangeActivity.REQUEST_ADDRESS);
                }
            }

            @Override
            public void onSecondButtonClick(final int paramId) {
                // This check applies only to physical items: if any of the three address fields is
                // empty, a toast is shown, the address screen opens, and no request is sent.
                if (!isVirtual
                        && (TextUtils.isEmpty(address.address)
                        || TextUtils.isEmpty(address.name)
                        || TextUtils.isEmpty(address.phone))) {
                    ToastUtils.showShortText(ResourceUtils.getString(R.string.address_tip));
                    // 添加地址
                    Intent intent = new Intent(activityContext.getContext(), ExchangeAddressActivity.class);
                    activityContext.startActivityForResult(intent, ExchangeActivity.REQUEST_ADDRESS);
                    return;
                }

                // Only one request is sent at a time; further presses are ignored until it answers.
                if (exchanging[0]) {
                    return;
                }
                exchanging[0] = true;
                api.exchangeItem(item, new CreditApi.ExchangeCallback() {
                    @Override
                    public void onResult(final boolean success, final boolean isNoJiFen, final String tip) {
                        // The flag is cleared first, so a later press can send again. The outside
                        // listener then sees the result before the dialog closes.
                        exchanging[0] = false;
                        if (exchangeListener != null) {
                            exchangeListener.onResult(success, isNoJiFen, tip);
                        }

                        // 兑换结果
                        exchangeDialog.dismiss();

                        // Lacking points opens the gain dialog with the caller's callback. Every
                        // other result, success or failure, shows the server's tip as a toast; a
                        // network failure shows an empty tip.
                        if (isNoJiFen) {
                            // 积分不足
                            showNotEnoughDialog(activityContext.getContext(), callback);
                        } else {
                            ToastUtils.showShortText(tip);
                        }

                    }
                });

            }
        });

        // The holder is built after the listeners are set. The item is bound before the address;
        // the address is always bound, but only the physical panel shows it.
        contentHolder = new ExchangeContentHolder(view);
        contentHolder.bindItem(item);
        contentHolder.bindAddress(address);

        exchangeDialog.show();
        // The exit control is visible only for physical items and is set after show().
        exchangeDialog.setExitVisible(!isVirtual);
    }

    /**
     * The title is rendered from an HTML string resource. Any gain dialog already open is
     * dismissed before the new one is built.
     */
    private void showNotEnoughDialog(final Context context, final GainJiFenCallback callback) {
        View view = View.inflate(context, com.jr.changduxiaoshuo.R.layout.jifen_no_ebough_dialog_layout, null);
        TextView titleText = view.findViewById(butterknife.R.id.title);
        titleText.setText(Html.fromHtml(context.getString(R.string.jifen_no_enough)));
        if (gainDialog != null) {
            gainDialog.dismiss();
            gainDialog = null;
        }
        // Left button resource 0 leaves only the gain button; the empty onFirstButtonClick therefore does
        // nothing.
        gainDialog = new CustomViewDialog(context, 0, view, 0, R.string.gain_jifen);
        gainDialog.show();
        // A touch outside the gain dialog closes it.
        gainDialog.setCanceledOnTouchOutside(true);
        gainDialog.setListener(new CustomViewDialog.OnCustomButtonClickListener() {
            @Override
            public void onFirstButtonClick(final int paramId) {

            }

            @Override
            public void onSecondButtonClick(final int paramId) {
                // The gain dialog is not dismissed here; the optional callback decides what
                // happens next.
                if (callback != null) {
                    callback.onGain();
                }
            }
        });
    }

    public static interface GainJiFenCallback {
        void onGain();
    }

    /**
     * Binds the same item into both panels. Each panel hides itself when the item's kind does not
     * match, so exactly one of the two is visible.
     */
    public static class ExchangeContentHolder {

        private View virtualView;
        private View reallyView;

        private VirtualItemHolder virtualHolder;
        private ReallyItemHolder reallyHolder;

        public ExchangeContentHolder(View view) {
            virtualView = view.findViewById(com.jr.changduxiaoshuo.R.id.virtual_view);
            reallyView = view.findViewById(com.jr.changduxiaoshuo.R.id.really_view);

            virtualHolder = new VirtualItemHolder(virtualView);
            reallyHolder = new ReallyItemHolder(reallyView);
        }

        public void bindItem(JiFenShopItem item) {
            virtualHolder.bindItem(item);
            reallyHolder.bindItem(item);
        }

        public void bindAddress(AddressInfo info) {
            if (reallyHolder != null) {
                reallyHolder.bindAddress(info);
            }
        }
    }

    public static class ReallyItemHolder {

        private ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();

        private RoundedImageView headerImage;

        private TextView titleText;

        private TextView addressText;
        private TextView nameText;
        private TextView phoneText;

        private View root;
        private Context context;

        public ReallyItemHolder(View root) {
            headerImage = root.findViewById(com.jr.changduxiaoshuo.R.id.really_header_img);
            titleText = root.findViewById(com.jr.changduxiaoshuo.R.id.really_title);

            addressText = root.findViewById(com.jr.changduxiaoshuo.R.id.address);
            nameText = root.findViewById(com.jr.changduxiaoshuo.R.id.add_name);
            phoneText = root.findViewById(com.jr.changduxiaoshuo.R.id.add_phone);

            this.root = root;
            context = root.getContext();
        }

        public void bindItem(JiFenShopItem item) {
            // Shown only for physical items, the mirror image of VirtualItemHolder.
            root.setVisibility(item.isVirtual() ? View.GONE : View.VISIBLE);

            imageLoader.pullForImageView(item.imgUrl, headerImage);

            // With no description, the title is built from exchange_really_title using the points
            // needed and the item name. Otherwise the description is rendered as HTML.
            if (TextUtils.isEmpty(item.description)) {
                titleText.setText(String.format(context.getString(R.string.exchange_really_title), item.needJiFen, item.name));
            } else {
                titleText.setText(Html.fromHtml(item.description));
            }
        }

        /**
         * A null info leaves the current text unchanged.
         */
        public void bindAddress(AddressInfo info) {
            if (info == null) {
                return;
            }

            // Each empty field shows the "none" string in its place, and the value is inserted
            // into a formatted HTML resource for the line. For example, an empty phone shows the
            // phone label followed by "none".
            addressText.setText(Html.fromHtml(context.getString(R.string.exchange_address, (TextUtils.isEmpty(info.address) ? context.getString(R.string.none) : (info.address)))));
            nameText.setText(Html.fromHtml(context.getString(R.string.exchange_name, (TextUtils.isEmpty(info.name) ? context.getString(R.string.none) : (info.name)))));
            phoneText.setText(Html.fromHtml(context.getString(R.string.exchange_phone, (TextUtils.isEmpty(info.phone) ? context.getString(R.string.none) : (info.phone)))));
        }

    }

    /**
     * 虚拟信息
     */
    public static class VirtualItemHolder {

        private ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();

        private RoundedImageView headerImage;

        private TextView needText;

        private TextView descText;

        private TextView edtTitle;

        private View root;

        public VirtualItemHolder(View root) {
            headerImage = root.findViewById(com.jr.changduxiaoshuo.R.id.header_img);
            needText = root.findViewById(com.jr.changduxiaoshuo.R.id.need);
            descText = root.findViewById(com.jr.changduxiaoshuo.R.id.desc);

            // The title view is looked up by the butterknife library's title id, not the app
            // layout's id set.
            edtTitle = root.findViewById(butterknife.R.id.title);

            this.root = root;
        }

        public void bindItem(JiFenShopItem item) {
            // Shown only for virtual items.
            root.setVisibility(item.isVirtual() ? View.VISIBLE : View.GONE);

            imageLoader.pullForImageView(item.imgUrl, headerImage);
            edtTitle.setText(item.name);
            if (TextUtils.isEmpty(item.description)) {
                descText.setText(String.format(ResourceUtils.getString(R.string.exchange_really_title), item.needJiFen, item.name));
            } else {
                descText.setText(Html.fromHtml(item.description));
            }
            // The points-needed label and the number are joined as plain text.
            needText.setText(ResourceUtils.getString(R.string.title_need_credit) + item.needJiFen);
        }

    }

}
