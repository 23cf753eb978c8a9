/*
 * Serializable set of payment request parameters. The five-argument constructor fills the item,
 * shop item, amount, pay config and coupon fields, and both constructors stamp the app's stored
 * UUID and a device id, so every instance carries device identification. orderId and the
 * last-purchase fields stay null until they are assigned.
 */
package com.fenberen.pay.base.data;

import com.tormelin.commonlib.utils.DeviceIdUtils;
import com.tormelin.commonlib.utils.AppConfigStore;

import java.io.Serializable;

public class PayParameterData implements Serializable {

    public String itemId;
    public String shopItemId;
    public String payMoney;
    public String payConfigId;
    public String couponId;
    public String orderId;

    //uniqueguid
    public String UniqueGuid;
    public String AndroidIdForDeviceGUID;

    public String lastBuyToken;
    public String lastBuyItemId;

    public PayParameterData(String itemId, String shopItemId, String payMoney, String payConfigId, String couponId) {
        this.itemId = itemId;
        this.shopItemId = shopItemId;
        this.payMoney = payMoney;
        this.payConfigId = payConfigId;
        this.couponId = couponId;
        UniqueGuid = AppConfigStore.getUuid();
        AndroidIdForDeviceGUID = DeviceIdUtils.getUniqueId();
    }

    public PayParameterData() {
        UniqueGuid = AppConfigStore.getUuid();
        AndroidIdForDeviceGUID = DeviceIdUtils.getUniqueId();
    }
}
