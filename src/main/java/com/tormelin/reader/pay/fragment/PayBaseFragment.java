/*
 * Base for pay fragments: turns off lazy loading and resume refresh, and makes subclasses build
 * the payment parameters.
 */
package com.tormelin.reader.pay.fragment;

import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.reader.base.BaseFragment;

abstract public class PayBaseFragment extends BaseFragment {

    public boolean needLazyLoad() {
        return false;
    }

    @Override
    public boolean isResumeRefreshEnabled() {
        return false;
    }

    abstract public PayParameterData buildPayParameter(boolean allowCoupon);
}
