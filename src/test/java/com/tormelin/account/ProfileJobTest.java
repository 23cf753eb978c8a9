package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jr.changduxiaoshuo.R;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.BindEmailActivity;
import com.tormelin.reader.activity.BindPhoneActivity;
import com.tormelin.reader.activity.GenderActivity;
import com.tormelin.reader.activity.NikeNameActivity;
import com.tormelin.reader.activity.PersonActivity;
import com.tormelin.reader.activity.ResetPasswordActivity;
import com.tormelin.reader.fragment.MyFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import contentserver.ContentServer;

/** Mine: binding an e-mail or a phone, setting a password, and the profile's nickname and gender reach the stand-in's user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest {
    /**
     * Set by openMine; stop() uses it, so every test calls openMine before anything else.
     */
    private ContentServer server;
    private MyFragment mine;

    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    /** The start, then the Mine tab. */
    private void openMine() throws Exception {
        server = StandIn.start();
        MainActivity main = StandIn.launch();
        Sight.tapText("Mine");
        mine = StandIn.find(main, MyFragment.class);
    }

    /** Taps Mine's entry (scrolled into sight) and opens the screen it starts. */
    private <T extends Activity> T tap(int id, Class<T> type) throws Exception {
        View entry = mine.getView().findViewById(id);
        Sight.scrollTo(entry);
        return StandIn.tapTo(mine.requireActivity(), entry, type);
    }

    private JSONObject user() {
        // Called straight on the server's accounts with no parameters, bypassing the app, so it
        // reads what the app's requests have stored.
        return server.accounts.handle(1001, Collections.emptyMap()).getJSONArray("ResponseObject").getJSONObject(0);
    }

    @Test
    public void bindEmail() throws Exception {
        openMine();
        BindEmailActivity bind = tap(R.id.bind_email, BindEmailActivity.class);
        ((EditText) bind.findViewById(R.id.email_edit)).setText("reader@example.org");
        Sight.tap(bind.findViewById(R.id.right_view));
        // The app's request completes later, so the test waits until the server holds the address
        // before asserting.
        StandIn.await(() -> "reader@example.org".equals(user().getString("eMail")));
        assertEquals("reader@example.org", user().getString("eMail"));
    }

    @Test
    public void bindPhone() throws Exception {
        openMine();
        BindPhoneActivity bind = tap(R.id.bind_phone, BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.phone_et)).setText("13900000000");
        Sight.tap(bind.findViewById(R.id.get_phone_code));
        // The server keeps the code it issued for that number; the test reads it back instead of
        // receiving an SMS.
        StandIn.await(() -> server.accounts.smsCodeFor("13900000000") != null);
        ((EditText) bind.findViewById(R.id.code_et)).setText(server.accounts.smsCodeFor("13900000000"));
        Sight.tap(bind.findViewById(R.id.confirm_tv));
        // BindPhoneActivity finishes only in verifyBindSms's onSuccess, so finishing shows the
        // code was accepted.
        StandIn.await(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals("13900000000", user().getString("phone"));
    }

    @Test
    public void setPassword() throws Exception {
        openMine();
        // The user starts as an automatic account; setting a password is expected to clear the
        // flag.
        assertTrue(user().getBooleanValue("isAutoAccount"));
        ResetPasswordActivity reset = tap(R.id.reset_password, ResetPasswordActivity.class);
        View field = reset.findViewById(R.id.new_pwd_et);
        field.requestFocus(); // the user taps the field and types
        shadowOf(reset).setCurrentFocus(field); // Robolectric's activity answers getCurrentFocus from this
        ((EditText) reset.findViewById(R.id.new_pwd_et)).setText("secret1");
        ((EditText) reset.findViewById(R.id.new_pwd_again_et)).setText("secret1");
        Sight.tap(reset.findViewById(R.id.confirm_tv));
        StandIn.await(reset::isFinishing);
        assertTrue(reset.isFinishing());
        assertFalse(user().getBooleanValue("isAutoAccount"));
    }

    @Test
    public void nicknameAndGender() throws Exception {
        openMine();
        PersonActivity person = tap(R.id.header, PersonActivity.class);
        Sight.shot("person");
        // The name screen is started from PersonActivity, not from Mine, so person is tapTo's
        // host.
        NikeNameActivity name = StandIn.tapTo(person, person.findViewById(R.id.nike_name_rl), NikeNameActivity.class);
        EditText field = name.findViewById(R.id.nike_name);
        Sight.tap(field);
        field.setText("Night Owl");
        Sight.tap(name.findViewById(R.id.right_view)); // Save
        StandIn.await(name::isFinishing);
        // Clearing the finished screen returns to PersonActivity, whose name label is then checked
        // for the new value.
        StandIn.closeFinished();
        assertEquals("Night Owl", user().getString("nickName"));
        assertEquals("Night Owl", ((TextView) person.findViewById(R.id.nike_name)).getText().toString());

        GenderActivity gender = StandIn.tapTo(person, person.findViewById(R.id.gender_rl), GenderActivity.class);
        Sight.shot("gender");
        // Picks whichever gender differs from the current one, so a change is seen whatever the
        // server starts with: sex 1 moves to women (2), any other value to men (1).
        boolean toMale = user().getIntValue("sex") != 1;
        Sight.tap(gender.findViewById(toMale ? R.id.gender_men_ll : R.id.gender_women_ll));
        assertTrue(gender.findViewById(toMale ? R.id.men_sel : R.id.women_sel).isSelected());
        // The server's value is awaited only after tapping back, so the save is expected by the
        // time the screen is left.
        Sight.tap(gender.findViewById(R.id.common_back));
        StandIn.await(() -> user().getIntValue("sex") == (toMale ? 1 : 2));
        StandIn.closeFinished();
        assertEquals(toMale ? 1 : 2, user().getIntValue("sex"));
        // PersonActivity's label reads Male for sex 1 and Female for sex 2.
        assertEquals(toMale ? "Male" : "Female", ((TextView) person.findViewById(R.id.gender)).getText().toString());
        Sight.shot("person_changed");
    }
}
