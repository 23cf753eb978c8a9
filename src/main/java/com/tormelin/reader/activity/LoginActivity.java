/*
 * Login screen with two clickable views. The phone-login link opens PhoneLoginActivity and
 * finishes this screen, so back does not return here. Confirm trims the account and password,
 * stops with a toast if either is blank, and hands both to AccountViewModel.login. Success toasts
 * and closes the screen; failure toasts the callback's message and keeps the entered text so the
 * user can retry.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.jr.changduxiaoshuo.R;

/**
 * Account and password login (action 6010); the phone link swaps to PhoneLoginActivity.
 */
public class LoginActivity extends BaseViewModelActivity implements View.OnClickListener {
    private EditText accountEt;
    private EditText pwdEt;

    @Override
    public int getLayoutId() {
        return R.layout.act_login_layout;
    }

    @Override
    public void initViews() {
        accountEt = findViewById(R.id.account_et);
        pwdEt = findViewById(R.id.pwd_et);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.phone_login_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_login_tv:
                PhoneLoginActivity.start(this);
                finish();
                break;
            case R.id.confirm_tv:
                String account = accountEt.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces the user typed are
                // never sent.
                String pwd = pwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                    ToastUtils.showShortText(getString(R.string.login_input_empty));
                    return;
                }
                // The callback's outcome is the only thing this screen acts on; it keeps no login
                // state of its own.
                getViewModel(AccountViewModel.class).login(account, pwd, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.login_success));
                        finish();
                    }

                    @Override
                    public void onFailed(String error) {
                        ToastUtils.showShortText(error);
                    }
                });
                break;
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
