/*
 * Intercepts link taps: addresses starting with http, https included, open in
 * SimpleBrowserActivity, anything else goes to handleNdAction of the BaseActivity found from the
 * context, and false is returned when no such activity is found.
 */
package com.tormelin.reader.d;

import android.app.Activity;
import android.content.Context;

import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.links.ClickableLinkMovementMethod;
import com.tormelin.reader.activity.SimpleBrowserActivity;
import com.tormelin.resources.ActivityUtil;

/**
 *  description  ： 外链处理类
 */
public class ExternalLinkHandler implements ClickableLinkMovementMethod.LinkInterceptor {

    private Context context;

    public ExternalLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean intercept(String url) {

        if (url.startsWith("http")) {
            SimpleBrowserActivity.start(context, url);
            return true;
        }

        Activity activity = ActivityUtil.findActivity(context);
        if (activity instanceof BaseActivity){
            // The activity's own return value decides whether the link counts as handled.
            return ((BaseActivity) activity).handleNdAction(url);
        }

        return false;
    }
}
