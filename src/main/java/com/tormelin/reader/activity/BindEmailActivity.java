/*
 * Lets the user see the email stored on the account and submit a new address for binding. When the
 * cached user info from AccountViewModel holds an address containing "@", that address fills the
 * field, the field is locked, and the screen is marked as bound; a tip appears if the bound flag
 * is false. The navigation bar's right button submits the trimmed text through EmailBindViewModel,
 * but only while the field is editable, and the change link is what unlocks it. Result messages
 * from that view model end the loading state and appear in a one-button dialog.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.d.OneButtonDialog;
import com.tormelin.commonlib.utils.KeyboardUtils;
import com.tormelin.reader.email.EmailBindViewModel;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BindEmailActivity extends BaseViewModelActivity {
    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.email_edit)
    EditText emailEdit;
    @BindView(R.id.change_tv)
    TextView changeTv;
    @BindView(R.id.email_bind_tip)
    TextView emailBindTip;
    @BindView(R.id.btn_shadow)
    View btnShadow;
    /**
     * Becomes true once the user info supplies an address containing "@". It is never cleared on
     * this screen and is passed to bindEmail along with the address.
     */
    private boolean bound = false;

    @Override
    public void initViews() {
        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData userInfoData) {
                onUserInfoChanged(userInfoData);
            }

            public void onUserInfoChanged(UserInfoData userInfoData) {
                String email = userInfoData.eMail;
                // An empty address, or one without "@", leaves the field editable and bound
                // unchanged.
                if (TextUtils.isEmpty(email)) {
                    return;
                }
                if (!email.contains("@")) {
                    return;
                }
                emailEdit.setText(email);
                bound = true;
                btnShadow.setVisibility(View.VISIBLE);
                emailEdit.setEnabled(false);
                // The tip is only ever shown here. A later update with the flag set to true does
                // not hide it again.
                if (!userInfoData.emailBoundStatus) {
                    emailBindTip.setVisibility(View.VISIBLE);
                }
            }
        });

        getViewModel(EmailBindViewModel.class).getResultMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                onMessage(message);
            }

            public void onMessage(String message) {
                // Every posted result ends the loading indicator, including an empty one that
                // shows no dialog.
                dismissLoading();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                // Only one dialog is kept. Any open dialog is dismissed before the new message
                // replaces it.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = new OneButtonDialog(BindEmailActivity.this, message, ResourceUtils.getString(com.fenberen.pay.base.R.string.comfirm));
                dialog.show();
            }
        });

        navigationBar.setUpRightListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim();
                // An empty field shows a toast and returns early, so the click is tracked on this
                // path too.
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.email_empty));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // While the field is disabled, meaning a stored address has not been unlocked with
                // change_tv, the click does nothing except tracking.
                if (emailEdit.isEnabled()) {
                    showLoadingIfNeeded();
                    // Success leaves the loading indicator showing until the result message
                    // arrives through the observer above. Failure closes it at once.
                    getViewModel(EmailBindViewModel.class).bindEmail(email, bound, new ActionCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed(String message) {
                            dismissLoading();
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        changeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                emailEdit.setEnabled(true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Holds the current result dialog so the next message can dismiss it first.
     */
    OneButtonDialog dialog = null;

    @Override
    public void finish() {
        // Hides the soft keyboard for the input before the activity closes.
        KeyboardUtils.hideKeyboard(emailEdit);
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_bind_email_layout;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BindEmailActivity.class);
        activity.startActivity(intent);
    }
}
