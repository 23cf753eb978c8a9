/*
 * Reuses the coin-recharge payment flow for a check-in card purchase. Before handing the request
 * to the parent, it captures the shop item, item and pay type from the request, so the parent's
 * order creation reads them through the overridden getters instead of deriving them from the
 * amount.
 */
package com.tormelin.reader.ndaction;

import android.webkit.WebView;

import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdActionHandler;

public class CheckinCardNdAction extends RechargeCoinNdAction {

    private String shopItem;
    private String itemId;
    private int payType = 0;

    @Override
    protected int shouldUrlLoading(WebView view, NdAction.NdActionRequest request, NdActionHandler ndActionHandler) {
        shopItem = request.getParam("shopItemId".toLowerCase());
        itemId = request.getParam("itemId".toLowerCase());
        String strPayType = request.getParam("payType".toLowerCase());
        try {
            // A missing or non-numeric payType leaves the previous value, initially 0, and 0 makes
            // the parent fall back to the stored pay type.
            payType = Integer.valueOf(strPayType);
        } catch (Throwable e) {
        }
        return super.shouldUrlLoading(view, request, ndActionHandler);
    }

    @Override
    protected String getItemId(String val) {
        return itemId;
    }

    @Override
    protected String getShopItemId(String val) {
        return shopItem;
    }

    @Override
    public int getPayType() {
        return payType;
    }

    @Override
    public String getActionType() {
        return "tocheckincard";
    }
}
