/*
 * When the router creates this provider and calls init, it sets the shared application context,
 * then loads the pay settings and then the pay config, in that order.
 */
package com.fenberen.pay.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.fenberen.service.provider.RouterPaths;
import com.tormelin.commonlib.AppContextHolder;

/**
 * The pay module's init (route /cd_pay_base/init, opened by the application's delayed start right
 * after ARouter.init and by MainActivity; ARouter makes it and calls init once, on the first of these
 * that finds ARouter started): loads the pay settings and the pay config.
 */
@Route(path = RouterPaths.PAY_BASE_INIT_PATH)
public class PayBaseInitProvider implements IProvider {

    @Override
    public void init(Context context) {
        // Stores the application context rather than the given one, so holding it in a static
        // field does not keep an activity alive.
        AppContextHolder.appContext = context.getApplicationContext();
        PayConstants.init(context);
        // Comes last, so the settings from PayConstants.init and the shared context are already in
        // place when the config is loaded.
        PayManager.getInstance().initCfg();
    }
}
