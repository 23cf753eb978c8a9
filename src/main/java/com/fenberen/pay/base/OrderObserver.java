/*
 * One-shot listener for OrderObservable: on its first notification it unregisters itself, reads
 * the stored order and hands it to doOrderComplete, so each registration handles at most one
 * order. Notifications from any other observable are ignored.
 */
package com.fenberen.pay.base;

import com.fenberen.pay.base.data.PayCreateOrderResult;

import java.util.Observable;
import java.util.Observer;

public abstract class OrderObserver implements Observer {
    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof OrderObservable) {
            OrderObservable orderObservable = (OrderObservable) observable;
            orderObservable.deleteObserver(this);
            PayCreateOrderResult orderResult = orderObservable.getOrderData();
            doOrderComplete(orderResult);
        }
    }

    public abstract void doOrderComplete (PayCreateOrderResult orderResult);
}
