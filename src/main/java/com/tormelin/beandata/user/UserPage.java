package com.tormelin.beandata.user;

import com.tormelin.beandata.base.BaseData;

/**
 * The user info response (1001, login) read as a whole: BaseData of UserInfoData.
 */
public class UserPage extends BaseData<UserInfoData> {
}
