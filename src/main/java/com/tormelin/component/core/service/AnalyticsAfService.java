package com.tormelin.component.core.service;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * AppsFlyer service, found through ARouter at ComponentRouter.AF_SERVICE_PATH; no module of this
 * build provides it.
 */
public interface AnalyticsAfService extends IProvider {
}
