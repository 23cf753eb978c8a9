/*
 * Lets the user change the account password. It observes the cached user from AccountViewModel,
 * hides the old-password row for guest (auto) accounts, and keeps three validity flags that text
 * watchers refresh on each edit. updateConfirmState combines the flags to enable the confirm
 * button and show its shadow. Tapping confirm re-checks the inputs and shows a toast at the first
 * problem, otherwise it asks the view model to change the password. Success hides the keyboard,
 * shows a toast and closes the screen, while failure shows the returned message. A posted
 * measurement shrinks the hints when the new-password hint would wrap.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.jr.changduxiaoshuo.R;

public class ResetPasswordActivity extends BaseViewModelActivity {
    /**
     * ResetPasswordActivity_ViewBinding assigns these view fields, and its unbind sets them all
     * back to null.
     */
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.cur_account)
    TextView curAccount;
    @BindView(R.id.old_pwd_et)
    EditText oldPwdEt;
    @BindView(R.id.old_pwd_rl)
    RelativeLayout oldPwdRl;
    @BindView(R.id.new_pwd_et)
    EditText newPwdEt;
    @BindView(R.id.new_pwd_again_et)
    EditText newPwdAgainEt;
    @BindView(R.id.confirm_tv)
    TextView confirmTv;
    @BindView(R.id.btn_shadow)
    View btnShadow;

    /**
     * All three flags start false, so confirm stays disabled until each input passes. For guest
     * accounts, whose old-password row is hidden, oldPwdValid is set true instead.
     */
    boolean oldPwdValid = false;
    boolean newPwdValid = false;
    boolean newPwdAgainValid = false;

    /**
     * Threshold for the live checks only; the submit check in onViewClicked compares against its
     * own literal 6 and not this field.
     */
    private int minPasswordLength = 6;

    @Override
    public void initViews() {
        // The cached user can arrive or change after the views exist; each emission re-applies the
        // guest handling and the account label for as long as this activity's lifecycle is active.
        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<Object>() {

            @Override
            public void onChanged(Object o) {
                // The cast assumes the cache holds UserInfoData; onViewClicked reads the same
                // value with that type.
                showAccount((UserInfoData) o);
            }

            /** 展示账号名 */
            public void showAccount(UserInfoData data) {
                if (data == null)
                    return;
                // With the row gone and the flag forced true, guests can enable confirm using only
                // the two new-password fields.
                if (data.isAutoAccount) { // 游客登录
                    oldPwdRl.setVisibility(View.GONE);
                    oldPwdValid = true;
                }

                curAccount.setText(getString(com.fenberen.pay.base.R.string.cur_account_string, data.account));
            }
        });

        oldPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The row is hidden for guests, so their preset true flag is left alone. This
                // length is untrimmed, unlike the new fields: "ab cd " counts 6 and passes.
                if (oldPwdRl.getVisibility() == View.VISIBLE) {
                    oldPwdValid = s.toString().length() >= minPasswordLength;
                }
                updateConfirmState();
            }
        });
        newPwdAgainEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming first means "  abc  " counts 3 and stays invalid.
                newPwdAgainValid = s.toString().trim().length() >= minPasswordLength;
                updateConfirmState();
            }
        });

        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                newPwdValid = s.toString().trim().length() >= minPasswordLength;
                updateConfirmState();
            }
        });

        // Runs once so the button starts disabled with the shadow hidden, since every flag is
        // still false.
        updateConfirmState();

        adjustHintSize();
    }

    // Shrinks all hints to 12dp when the new-password hint does not fit on one line
    private void adjustHintSize() {
        String hint = ResourceUtils.getString(com.fenberen.pay.base.R.string.reset_pwd_new_pwd_hint);
        // Posting waits until the field has been laid out, so getMeasuredWidth gives the real
        // width rather than 0.
        newPwdEt.post(new Runnable() {
            @Override
            public void run() {
                // The field may already have been nulled by unbind when the posted task runs.
                if (newPwdEt == null) {
                    return;
                }
                StaticLayout layout;
                // Both branches wrap the hint at the field's width with its current paint.
                // StaticLayout.Builder needs API 23, and older versions use the constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                            hint, 0, hint.length(),
                            newPwdEt.getPaint(), newPwdEt.getMeasuredWidth());
                    layout = builder.build();
                } else {
                    layout = new StaticLayout(
                            hint,
                            newPwdEt.getPaint(), newPwdEt.getMeasuredWidth(),
                            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                }
                int lines = layout.getLineCount();
                // Two or more lines means the hint would wrap at the current text size. All three
                // hints then get the same 12-unit size so they stay matching, and the true flag
                // makes the size density-independent.
                if (lines > 1) {
                    SpannableStringBuilder newPwdHint = new SpannableStringBuilder();
                    newPwdHint.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.reset_pwd_new_pwd_hint));
                    newPwdHint.setSpan(new AbsoluteSizeSpan(12, true), 0,
                            newPwdHint.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newPwdEt.setHint(newPwdHint);

                    SpannableStringBuilder newPwdAgainHint = new SpannableStringBuilder();
                    newPwdAgainHint.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.reset_pwd_new_pwd_again_hint));
                    newPwdAgainHint.setSpan(new AbsoluteSizeSpan(12, true), 0,
                            newPwdAgainHint.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    newPwdAgainEt.setHint(newPwdAgainHint);

                    SpannableStringBuilder oldPwdHint = new SpannableStringBuilder();
                    oldPwdHint.append(ResourceUtils.getString(com.fenberen.pay.base.R.string.reset_pwd_old_pwd_hint));
                    oldPwdHint.setSpan(new AbsoluteSizeSpan(12, true), 0,
                            oldPwdHint.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    oldPwdEt.setHint(oldPwdHint);
                }
            }
        });
    }

    private void updateConfirmState() {
        // Bitwise & evaluates all three flags; for booleans the result matches &&.
        boolean enable = oldPwdValid & newPwdValid & newPwdAgainValid;
        confirmTv.setEnabled(enable);
        // The shadow is only visible while the button is enabled.
        btnShadow.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void finish() {
        // Hides the keyboard whenever the screen closes, including through the success callback.
        KeyboardUtils.hideKeyboard(newPwdEt);
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_reset_password;
    }

    @OnClick(R.id.confirm_tv)
    public void onViewClicked() {
        // If no user is loaded yet, the tap is ignored with no message.
        UserInfoData userInfoData = getViewModel(AccountViewModel.class).getUserCache().getValue();
        if (userInfoData == null)
            return;

        String oldPwd = oldPwdEt.getText().toString();
        // Guests skip this check, so their possibly empty old password is still passed on.
        if (!userInfoData.isAutoAccount) { // 非游客，需要校验旧密码
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.old_password_empty));
                return;
            }
        }

        String newPwd = newPwdEt.getText().toString();

        // Input that is blank after trimming gets the generic tip instead of a mismatch message.
        if (TextUtils.isEmpty(newPwd.trim()) ||
                TextUtils.isEmpty(newPwdAgainEt.getText().toString().trim())) {
            ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.right_password_tip));
            return;
        }

        // Compares untrimmed text, so "abc123 " and "abc123" are reported as different.
        if (!newPwd.equals(newPwdAgainEt.getText().toString())) {
            ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.password_no_same));
            return;
        }

        // Counts untrimmed characters, so spaces here count toward the minimum.
        if (newPwd.length() < 6) {
            ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.password_length_less));
            return;
        }

        // The view model performs the change and reports the outcome only through this callback.
        getViewModel(AccountViewModel.class).changePassword(oldPwd, newPwd, new ActionCallback() {
            @Override
            public void onSuccess() {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null if no view holds focus, so the call is skipped then.
                View focused = ResetPasswordActivity.this.getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(),
                            0);
                }
                ToastUtils.showShortText(ResetPasswordActivity.this.getString(com.fenberen.pay.base.R.string.reset_success));
                // Calls the overridden finish, which hides the keyboard through newPwdEt as well.
                ResetPasswordActivity.this.finish();
            }

            @Override
            public void onFailed(String msg) {
                ToastUtils.showShortText(msg);
            }
        });
    }


    /**
     * Starts the screen with no extras; the account shown comes from the view model's cache.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }
}
