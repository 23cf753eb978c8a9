/*
 * Reads an id extra from the broadcast and logs it. When the id is non-empty, it builds a URL
 * carrying that id and the device's unique id, then passes it to DataPuller, but only if
 * AppMetaUtils.matchesMask accepts the URL's hash with 1000.
 */
package com.tormelin.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.common.CommonReceiver;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.utils.DeviceIdUtils;
import com.tormelin.reader.log.ErrorReporter;

public class PushActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String aaId = intent.getStringExtra(CommonReceiver.ReceiverActions.AAID_ACTION);
        ErrorReporter.e("==================aaid=" + aaId);
        if (!TextUtils.isEmpty(aaId)) {
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.putParam("idfa", aaId);
            urlBuilder.putParam("androidId", DeviceIdUtils.getUniqueId());
            String url = urlBuilder.buildUrlWithAction(8104);
            // The hash depends only on the built URL, so the same id and device always give the
            // same outcome here.
            if (!AppMetaUtils.matchesMask(url.hashCode(), 1000)) {
                return;
            }
            DataPuller.getInstance().pullData(url, null, null);
        }
    }
}
