/*
 * Shared publisher for the latest created-order result, created on first use. notifyData stores
 * the result, flags a change and notifies observers, who then pull it through getOrderData, since
 * nothing is passed with the notification.
 */
package com.fenberen.pay.base;

import com.fenberen.pay.base.data.PayCreateOrderResult;

import java.util.Observable;

public class OrderObservable extends Observable {

    private Boolean googleRechargeResult;

    public static OrderObservable getInstance() {
        if (publisher == null) {
            publisher = new OrderObservable();
        }
        return publisher;
    }

    private static OrderObservable publisher;

    private PayCreateOrderResult mData;

    private OrderObservable() {
    }

    public PayCreateOrderResult getOrderData() {
        return mData;
    }

    public void notifyData(PayCreateOrderResult result) {
        mData = result;
        setChanged();
        notifyObservers();
    }

}
