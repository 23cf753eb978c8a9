/*
 * Lets the user choose male or female and saves the choice when the screen closes. The current
 * selection is read from AccountViewModel's cached user: sex 1 selects male, 2 selects female and
 * 0 or below selects neither. The selection lives only in the selected state of the two TextViews.
 * finish() compares that state with the cached value and sends a profile update only when it
 * changed. If the cached user is not loaded yet, finish waits and retries before closing.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.jr.changduxiaoshuo.R;

import java.util.HashMap;

public class GenderActivity extends BaseViewModelActivity {

    @BindView(com.fenberen.pay.base.R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.men_sel)
    TextView menSel;
    @BindView(R.id.women_sel)
    TextView womenSel;

    /**
     * How many more times finish() may wait for the cached user before closing without saving.
     * With 3 retries spaced 1000 ms apart, the screen closes about three seconds after the first
     * back press at most.
     */
    private int retryCount = 3;

    @Override
    public void initViews() {
        AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
        accountViewModel.getUserCache().observe(this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(UserInfoData data) {
                bindUserInfo(data);
            }

            private void bindUserInfo(UserInfoData user) {
                if (user != null) {
                    int sex = user.sex;

                    if (sex > 0) {
                        boolean isMale = user.sex == 1;
                        selectGender(isMale);
                    }
                }
            }
        });
    }

    /**
     * Exactly one of the two views ends up selected, and finish() later reads this state back as
     * the chosen gender.
     */
    private void selectGender(boolean isMale) {
        menSel.setSelected(isMale);
        womenSel.setSelected(!isMale);
    }

    @Override
    public void finish() {
        AccountViewModel accountViewModel = getViewModel(AccountViewModel.class);
        UserInfoData user = accountViewModel.getUserCache().getValue();
        if (user != null) {
            int originSex = user.sex;
            // Maps the selection to a sex code: male gives 1, female gives 2, and no selection
            // leaves 0, which saves nothing.
            int newSex = 0;
            if (menSel.isSelected()) {
                newSex = 1;
            } else if (womenSel.isSelected()) {
                newSex = 2;
            }

            // Sends an update only on a real change. For example, a cached value of 2 with the
            // male view selected sends "1" under sexKey.
            if (newSex > 0 && originSex != newSex) {
                HashMap<String, String> profileMap = new HashMap<>();
                profileMap.put(AccountViewModel.sexKey, String.valueOf(newSex));
                accountViewModel.updateProfile(profileMap);
            }
        } else if (retryCount > 0) {
            retryCount--;

            // Calls finish again after one second, hoping the user cache has loaded by then. The
            // return stops super.finish so the screen stays open while waiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
            return;
        }
        super.finish();
    }


    @OnClick({R.id.gender_men_ll, R.id.gender_women_ll})
    public void onViewClicked(View view) {
        // Only the two gender rows are wired to this method, so any id other than the men row is
        // taken as female.
        boolean isMale = R.id.gender_men_ll == view.getId();
        selectGender(isMale);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_gender_layout;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, GenderActivity.class);
        activity.startActivity(intent);
    }

}
