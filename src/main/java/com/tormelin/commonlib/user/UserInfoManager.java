/*
 * Keeps the current user in memory and in AppConfigStore as JSON. getUserInfo fills the memory
 * copy on demand, first from UserInfoLiveData and then from the stored account string. setUserInfo
 * updates both copies, while clearUserInfo drops the session and the memory copy.
 */
package com.tormelin.commonlib.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.utils.AppConfigStore;

import java.io.File;

public class UserInfoManager {
    private static UserInfoManager instance = null;
    private UserInfoData userInfo;

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void setUserInfo(UserInfoData userinfo) {

        // The memory copy is set before serializing, so it stays updated even if saving fails.
        userInfo = userinfo;
        try {
            String accountInfoStr = JSON.toJSONString(userinfo);
            AppConfigStore.getInstance().setAccount(accountInfoStr);
        } catch (Throwable e1) {
        }
    }

    public UserInfoData getUserInfo() {
        // Loading runs only while the cache is null; an account string that fails to parse leaves
        // null, so the lookup repeats on the next call.
        if (userInfo == null) {
            userInfo = UserInfoLiveData.getInstance().getValue();
            if (userInfo == null) {
                String accountInfoStr = AppConfigStore.getInstance().getAccount();
                if (!TextUtils.isEmpty(accountInfoStr)) {
                    try {
                        userInfo = JSON.parseObject(accountInfoStr, UserInfoData.class);
                    } catch (Throwable ee) {

                    }
                }
            }
        }

        return userInfo;
    }

    public void clearUserInfo() {
        String path = StoragePaths.dataRoot + File.separator;
        // Uses the config file under dataRoot if writable, else the same name under downloadRoot,
        // and marks it for deletion when the VM exits.
        File sdCard = new File(path + ".tIdConf/.init_" + AppConfig.productId + "_sid.cfg");
        if (sdCard.canWrite()) {
            sdCard.deleteOnExit();
        } else {
            path = StoragePaths.downloadRoot() + File.separator;
            sdCard = new File(path + ".tIdConf/.init_" + AppConfig.productId + "_sid.cfg");
            sdCard.deleteOnExit();
        }

        AppConfigStore.getInstance().clearUserSession();
        // Only the memory copy is dropped; a later getUserInfo may reload from UserInfoLiveData or
        // the stored account string.
        userInfo = null;
    }
}
