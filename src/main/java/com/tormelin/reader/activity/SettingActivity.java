/*
 * Settings screen: initViews shows the build's version name and makes the login row open
 * LoginActivity.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.jr.changduxiaoshuo.R;
import reader.changdu.com.reader.BuildConfig;

/**
 * App settings from the Mine tab: the version and the way to sign in with another account.
 */
public class SettingActivity extends BaseViewModelActivity {

    @Override
    public int getLayoutId() {
        return R.layout.act_setting_layout;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.version_tv)).setText(BuildConfig.VERSION_NAME);
        // LoginActivity is started without finishing this screen, and LoginActivity finishes
        // itself on success, so after login the user comes back to settings.
        findViewById(R.id.login_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(SettingActivity.this);
            }
        });
    }

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }
}
