/*
 * Contract for opening a screen from an Activity, in three forms: with no result, with a
 * ResultListener that receives a ResultData, or with a URL and a ResultHandler.
 */
package com.tormelin.callback;

import android.app.Activity;

public interface ActivityCallback {

    public void open(final Activity activity);

    public void open(final Activity activity, final ResultListener resultListener);

    public void open(final Activity activity, final String url, final ResultHandler resultHandler);
}
