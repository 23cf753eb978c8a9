/*
 * Lets the user edit their nickname: the text box is filled from the cached user profile, and the
 * navigation bar's right button validates the trimmed entry and sends it through
 * AccountViewModel.updateProfile. On success the screen shows a toast and closes. On failure it
 * shows the callback's message and stays open.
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
import butterknife.OnClick;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.viewmodel.ActionCallback;
import com.jr.changduxiaoshuo.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class NikeNameActivity extends BaseViewModelActivity {

    @BindView(R.id.nike_name)
    EditText nikeName;

    @BindView(R.id.remove)
    TextView remove;

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;

    /**
     * Upper limit on the trimmed nickname length, read from an integer resource when the activity
     * object is constructed.
     */
    private int maxNameLength = ResourceUtils.getInteger(R.integer.nike_name_length);

    @Override
    public int getLayoutId() {
        return R.layout.act_nike_name_layout;
    }

    @Override
    public void initViews() {
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces counts as empty and leading or trailing
                // spaces are never sent.
                String nickName = nikeName.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)){
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.nike_name_no_null));
                    // The click is reported to the analytics helper on every exit path, including
                    // the two early returns.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Length is counted in Java chars; with a limit of 10, an 11-char name is rejected
                // with a toast and nothing is sent.
                if (nickName.length() > maxNameLength){
                    ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.nike_length_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                Map<String, String> params = new HashMap<>();
                // Only the nickname key is put in the map, so the update carries just this one
                // field.
                params.put(AccountViewModel.nickNameKey, nickName);

                getViewModel(AccountViewModel.class).updateProfile(params, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showShortText(getString(com.fenberen.pay.base.R.string.change_success));
                        // Closes only after the update reports success; on failure the typed text
                        // stays for another try.
                        finish();
                    }

                    @Override
                    public void onFailed(String msg) {
                        ToastUtils.showShortText(msg);
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Observes with this activity as lifecycle owner; each change to the cached user data
        // rewrites the box with the cached nickname.
        getViewModel(AccountViewModel.class).getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData dataCache) {

                if (dataCache != null){
                    nikeName.setText(dataCache.nickName);
                    // Moves the cursor to the end of the text; the trimmed length never exceeds
                    // the full length, so the index stays in range.
                    nikeName.setSelection(nikeName.getText().toString().trim().length());
                }
            }
        });

    }

    /**
     * Starts the screen with no extras; the current name comes from the user cache, not from the
     * intent.
     */
    public static void launch(Activity activity){
        Intent intent = new Intent(activity, NikeNameActivity.class);
        activity.startActivity(intent);
    }

    @OnClick(R.id.remove)
    public void onViewClicked() {
        nikeName.setText("");
    }
}
