/*
 * ARouter module service registered at PUSH_UMENG_INIT_PATH; its init builds an UmengPushInstance,
 * initializes it with the given context, then installs it in PushManager so later app-start calls
 * reach it.
 */
package com.fenberen.push.umeng;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fenberen.push.base.PushManager;
import com.fenberen.service.provider.IModuleService;
import com.fenberen.service.provider.RouterPaths;

@Route(path = RouterPaths.PUSH_UMENG_INIT_PATH)
public class PushUmengModuleService implements IModuleService {

    @Override
    public void init(Context context) {
        UmengPushInstance umengPushInstance = new UmengPushInstance();
        umengPushInstance.init(context);
        PushManager.getInstance().setPushInstance(umengPushInstance);
    }
}
