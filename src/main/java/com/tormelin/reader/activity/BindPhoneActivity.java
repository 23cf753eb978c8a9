/*
 * Screen where the user enters a phone number, asks for an SMS code through
 * AccountViewModel.sendBindPhoneCode, then submits the number and code through verifyBindSms and
 * closes once that reports success. Both buttons share one click handler that first rejects an
 * empty phone field, so neither request is sent without a number. The EXTRA_REAL_NAME intent flag,
 * set by the two-argument start, only decides whether the real-name tip is made visible. Failures
 * from either request are shown to the user as toasts.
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
 * Binds a phone number to the account: a code is sent (50013) and then checked (50014). Started
 * with realName set when a real-name binding is required before going on.
 */
public class BindPhoneActivity extends BaseViewModelActivity implements View.OnClickListener {
    /**
     * Intent key read in initViews with a default of false, so a screen started without it leaves
     * the real-name tip at its layout visibility.
     */
    public static final String EXTRA_REAL_NAME = "real_name";

    private EditText phoneEt;
    private EditText codeEt;

    @Override
    public int getLayoutId() {
        return R.layout.act_bind_phone_layout;
    }

    @Override
    public void initViews() {
        phoneEt = findViewById(R.id.phone_et);
        codeEt = findViewById(R.id.code_et);
        findViewById(R.id.get_phone_code).setOnClickListener(this);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        if (getIntent().getBooleanExtra(EXTRA_REAL_NAME, false)) {
            findViewById(R.id.real_name_tip).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a number of only spaces counts as empty; the check runs before the switch,
        // so it guards both the code request and the confirm button.
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.phone_is_empty));
            return;
        }
        switch (v.getId()) {
            case R.id.get_phone_code:
                getViewModel(AccountViewModel.class).sendBindPhoneCode(phone, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.sms_code_tip));
                    }

                    @Override
                    public void onFailed(String error) {
                        ToastUtils.showShortText(error);
                    }
                });
                break;
            case R.id.confirm_tv:
                // The code is only read on confirm, so asking for a code needs the phone field
                // alone.
                String code = codeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.sms_code_empty));
                    return;
                }
                // verifyBindSms reports onSuccess once bound, else onFailed with the server's message.
                getViewModel(AccountViewModel.class).verifyBindSms(code, phone, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // Closing the screen is the only sign of success; no toast is shown for
                        // it.
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        ToastUtils.showShortText(message);
                    }
                });
                break;
        }
    }

    /**
     * Convenience for the ordinary case; the flag is still written to the intent, as false.
     */
    public static void start(Activity activity) {
        start(activity, false);
    }

    public static void start(Activity activity, boolean realName) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra(EXTRA_REAL_NAME, realName);
        activity.startActivity(intent);
    }
}
