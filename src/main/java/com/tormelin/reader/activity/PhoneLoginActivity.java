/*
 * Phone-number login screen where one field takes a phone number and the other an SMS code. A
 * watcher on each field recomputes a length-based validity flag and calls updateLoginButton. Taps
 * on the bound views all go to onViewClicked, which closes the screen, switches to password login,
 * shows a help dialog, or calls AccountViewModel to send a code or to log in with phone and code.
 * Results come back through ActionCallback as toasts, and finish hides the keyboard before the
 * screen closes.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.d.OneButtonDialog;
import com.tormelin.commonlib.utils.DisplayUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.commonlib.view.ViewUtils;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.gyf.immersionbar.ImmersionBar;
import com.jr.changduxiaoshuo.R;

/**
 * 手机号登录页
 */
public class PhoneLoginActivity extends BaseViewModelActivity {

    @BindView(com.fenberen.pay.base.R.id.close)
    ImageView close;
    @BindView(R.id.account_et)
    EditText accountEt;
    @BindView(R.id.account_rl)
    RelativeLayout accountRl;
    @BindView(R.id.new_pwd_et)
    EditText newPwdEt;
    @BindView(R.id.get_phone_code)
    TextView getPhoneCode;
    @BindView(R.id.account_password_login_tv)
    TextView accountPasswordLoginTv;
    @BindView(R.id.confirm_tv)
    TextView confirmTv;
    @BindView(R.id.login_group)
    FrameLayout loginGroup;

    /**
     * True when the phone field holds at least accountMinLength characters; only the account
     * watcher sets it.
     */
    private boolean accountValid;
    /**
     * Threshold for accountValid: with 6, a 5-character entry gives false and a 6-character entry
     * gives true.
     */
    private int accountMinLength = 6;
    /**
     * Threshold for newPwdValid on the SMS-code field: 10 characters stay invalid and 11 make it
     * valid.
     */
    private int newPwdMinLength = 11;

    private boolean newPwdValid;

    @Override
    public int getLayoutId() {
        return R.layout.act_login_phone_layout;
    }

    @Override
    public void initViews() {
        // Recomputes the phone flag after every edit, deletions included, so it always matches the
        // current text.
        this.accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted on the raw text with spaces included, unlike the trimmed value
                // that confirm sends.
                accountValid = s.toString().length() >= accountMinLength;
                updateLoginButton();
            }
        });

        this.newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPwdValid = s.toString().length() >= newPwdMinLength;
                updateLoginButton();
            }
        });
        // Runs once before any typing, because the watchers fire only on change and would
        // otherwise leave the initial state unset.
        updateLoginButton();


        // Gives both inputs a pill with a transparent fill and a light-gray stroke: a 1.5dp border
        // and a 20dp corner radius, converted to pixels for the device density.
        GradientDrawable background = DrawableUtils.strokedDrawable(this, ResourceUtils.getColor(com.fenberen.pay.base.R.color.transparent), Color.parseColor("#eeeeee"), DisplayUtils.dpToPx(1.5f), DisplayUtils.dpToPx(20.0f));
        ViewUtils.setBackground(accountEt, background);
        // A second drawable is built instead of reusing the first, so the two fields do not share
        // one drawable instance.
        GradientDrawable drawable = DrawableUtils.strokedDrawable(this, ResourceUtils.getColor(com.fenberen.pay.base.R.color.transparent), Color.parseColor("#eeeeee"), DisplayUtils.dpToPx(1.5f), DisplayUtils.dpToPx(20.0f));
        ViewUtils.setBackground(newPwdEt, drawable);
        // Switches the status bar to dark text and icons.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
    }

    private void updateLoginButton() {
    }

    /**
     * One handler serves all five clickable views; close's id comes from the base module's R
     * class, the rest from the app's.
     */
    @OnClick({com.fenberen.pay.base.R.id.close, R.id.account_password_login_tv, R.id.confirm_tv, R.id.no_receive_tv, R.id.get_phone_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case com.fenberen.pay.base.R.id.close:
                finish();
                break;
            case R.id.account_password_login_tv:
                // Opens the password login screen and closes this one so the two screens do not
                // stack.
                LoginActivity.start(this);
                finish();
                break;
            case R.id.confirm_tv:
                // Both values are trimmed, so input of only spaces counts as empty and is rejected
                // with a toast before any request.
                String phone = accountEt.getText().toString().trim();
                String smsCode = newPwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.phone_is_empty));
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.sms_code_empty));
                    return;
                }

                // On success a toast is shown and the screen closes; on failure the returned
                // message is shown and the user stays to retry.
                getViewModel(AccountViewModel.class).loginBySms(phone, smsCode, new ActionCallback() {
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
            case R.id.get_phone_code:
                String phoneStr = accountEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.phone_is_empty));
                    return;
                }

                // Only emptiness is checked here, not accountValid, so a number shorter than 6
                // characters still triggers a send request.
                getViewModel(AccountViewModel.class).sendSmsCode(phoneStr, new ActionCallback() {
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
            case R.id.no_receive_tv:
                // Shows the sms_tip text in a dialog with a single confirm button.
                new OneButtonDialog(this, com.fenberen.pay.base.R.string.sms_tip, com.fenberen.pay.base.R.string.confirm).show();
                break;
        }
    }

    /**
     * Launches this screen from the given activity with no extras or flags.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void finish() {
        // Hides the soft keyboard first; closing, switching screens and a successful login all
        // leave through this method.
        KeyboardUtils.hideKeyboard(accountEt);
        super.finish();
    }
}
