/*
 * Checks real-name verification when the use_real_name resource is on. A user with no cached info,
 * or without hasRealName, is sent to BindPhoneActivity, and the true return tells the caller to
 * stop. With the resource off, it always returns false.
 */
package com.tormelin.reader.helper;

import androidx.lifecycle.ViewModelProviders;

import com.fenberen.pay.base.R;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.user.UserInfoLiveData;
import com.tormelin.reader.activity.BindPhoneActivity;
import com.tormelin.reader.viewmodel.AccountViewModel;

/**
 * 实名辅助类
 * <p>
 * 启用实名时，若用户未实名则跳转去绑定手机页。
 */
public class RealNameGuard {

    /**
     * @return true 表示已跳转去实名绑定手机页；false 表示可继续。
     */
    public static boolean redirectToBindPhone(androidx.fragment.app.FragmentActivity activity) {

        if (!ResourceUtils.getBoolean2(R.bool.use_real_name)) {
            return false;
        }

        // The view model is scoped to the activity, so this reads the same user cache as other
        // code using that activity's AccountViewModel.
        AccountViewModel accountViewModel = ViewModelProviders.of(activity).get(AccountViewModel.class);
        UserInfoLiveData userLive = accountViewModel.getUserCache();

        if(userLive == null || userLive.getValue() == null || !((UserInfoData) userLive.getValue()).hasRealName)
        {
            BindPhoneActivity.start(activity, true);
            return true;
        }
        return false;
    }
}
