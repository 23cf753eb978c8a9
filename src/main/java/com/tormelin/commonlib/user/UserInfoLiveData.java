/*
 * Lazily created single LiveData holding the current user info; UserInfoManager reads its value
 * when it has no user in memory.
 */
package com.tormelin.commonlib.user;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.beandata.user.UserInfoData;

public class UserInfoLiveData extends MutableLiveData<UserInfoData> {
    private static UserInfoLiveData instance = null;

    private UserInfoLiveData() {
    }

    public static UserInfoLiveData getInstance() {
        if (instance == null) {
            instance = new UserInfoLiveData();
        }
        return instance;
    }
}
