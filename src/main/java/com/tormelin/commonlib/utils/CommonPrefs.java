/*
 * Reads and writes the account id and pay type in a private SharedPreferences file opened through
 * AppConfig's application context. Writes use apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.commonlib.AppConfig;
import com.tormelin.commonlib.R;
import com.tormelin.commonlib.common.ResourceUtils;

public class CommonPrefs {
    private static String prefsName = "common_config";
    private static String accountKey = "account_key";
    private static String payTypeKey = "pay_type_key";

    private static SharedPreferences getPrefs() {
        return AppConfig.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getAccountId(){
        // Returns the string "0" when no account id has been saved.
        return getPrefs().getString(accountKey, "0");
    }

    public static void setAccountId(String id){
        getPrefs().edit().putString(accountKey, id).apply();
    }

    public static int getPayType(){
        // Falls back to an integer resource when no pay type has been saved.
        return getPrefs().getInt(payTypeKey, ResourceUtils.getInteger(R.integer.default_pay_way));
    }

    public static void setPayType(int payType){
        getPrefs().edit().putInt(payTypeKey, payType).apply();
    }
}
