/*
 * Publishes Google recharge success to java.util.Observer listeners through one shared instance
 * that is created on first use. notifyGoogleRechargeSuccess records a true result and notifies;
 * observers read that result back through getGoogleRechargeResult because the notification carries
 * no argument.
 */
package com.fenberen.pay.base;

import java.util.Observable;

public class GoogleRechargeObservable extends Observable {

    public static class GoogleResult {
        public boolean result;

        public GoogleResult(boolean result) {
            this.result = result;
        }
    }

    private GoogleResult googleRechargeResult;
    public GoogleResult getGoogleRechargeResult() {
        return googleRechargeResult;
    }

    public static GoogleRechargeObservable getInstance() {
        if (publisher == null) {
            publisher = new GoogleRechargeObservable();
        }
        return publisher;
    }

    private static GoogleRechargeObservable publisher;

    private GoogleRechargeObservable() {
    }

    public void notifyGoogleRechargeSuccess() {
        googleRechargeResult = new GoogleResult(true);
        // Required, because notifyObservers does nothing unless the changed flag is set.
        setChanged();
        notifyObservers();
    }

}
