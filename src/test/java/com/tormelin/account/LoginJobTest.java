package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.activity.LoginActivity;
import com.tormelin.reader.activity.PhoneLoginActivity;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** Mine, settings: signing in with a password, then with a phone and the code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    @Test
    public void passwordThenPhoneCodeSignIn() throws Exception {
        server = StandIn.start();
        MyFragment mine = StandIn.openTab(MyFragment.class);
        while (shadowOf(mine.requireActivity()).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        mine.getView().findViewById(R.id.setting_view).performClick();
        Intent open = shadowOf(mine.requireActivity()).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.findViewById(R.id.login_group).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.account_et)).setText("reader");
        ((EditText) login.findViewById(R.id.pwd_et)).setText("wrong");
        login.findViewById(R.id.confirm_tv).performClick();
        StandIn.await(() -> false);
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
        login.findViewById(R.id.confirm_tv).performClick();
        StandIn.await(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(10002L, server.accounts.userId());

        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.account_et)).setText("13800000000");
        phone.findViewById(R.id.get_phone_code).performClick();
        StandIn.await(() -> server.accounts.smsCodeFor("13800000000") != null);
        ((EditText) phone.findViewById(R.id.new_pwd_et)).setText(server.accounts.smsCodeFor("13800000000"));
        phone.findViewById(R.id.confirm_tv).performClick();
        StandIn.await(phone::isFinishing);
        assertTrue(phone.isFinishing());
        assertTrue(server.accounts.userId() != 10002L);
    }
}
