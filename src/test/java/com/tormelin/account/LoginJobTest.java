/*
 * Drives the app in Robolectric against the ContentServer from StandIn.start() through one long
 * scenario. The welfare tab first shows the device account's credits. A password sign-in then
 * switches the server to user 10002, Mine reloads that user's empty assets, and a paywall purchase
 * is charged only to that user. A phone sign-in with the SMS code the server recorded then
 * switches to another account, which does not own the purchase. Each step waits with StandIn.await
 * before asserting, because requests and screen updates finish later on the main looper.
 */
package com.tormelin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jr.changduxiaoshuo.R;
import com.tormelin.bookread.text.ReaderJobsTest;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.reader.Sight;
import com.tormelin.reader.activity.BookDetail2Activity;
import com.tormelin.reader.activity.LoginActivity;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.PhoneLoginActivity;
import com.tormelin.reader.activity.SettingActivity;
import com.tormelin.reader.fragment.CreditCenterFragment;
import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.pay.PaywallBuyTest;
import com.tormelin.store.StorePath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

/** Mine, settings: signing in with a password (Mine then shows that account's own coins, which its buy at a paywall charges), then with a phone and the code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Set by the test's first line and read by stop().
     */
    private ContentServer server;

    /**
     * Runs after the test to stop the server and reset process-wide state, so the next test starts
     * from a fresh app and server.
     */
    @After
    public void stop() {
        server.stop();
        StandIn.freshProcessState();
    }

    @Test
    public void passwordThenPhoneCodeSignIn() throws Exception {
        server = StandIn.start();
        // The server's idea of today decides whether today's sign-in earns credits, so pinning it
        // keeps the welfare count at 5 on any run.
        server.accounts.setToday(java.time.LocalDate.of(2026, 12, 14)); // a Monday: today's sign-in gives credits
        MainActivity main = StandIn.launch();
        Sight.tapText("Welfare"); // the welfare centre signs the device account in for today: its 5 credits shown
        TextView welfare = StandIn.find(main, CreditCenterFragment.class).getView().findViewById(R.id.txt_credit);
        StandIn.await(() -> welfare.getText().toString().equals("5"));
        assertEquals("5", welfare.getText().toString());
        Sight.tapText("Mine");
        View setting = StandIn.find(main, MyFragment.class).getView().findViewById(R.id.setting_view);
        Sight.scrollTo(setting);
        SettingActivity settings = StandIn.tapTo(main, setting, SettingActivity.class);
        LoginActivity login = StandIn.tapTo(settings, settings.findViewById(R.id.login_group), LoginActivity.class);
        ((EditText) login.findViewById(R.id.account_et)).setText("reader");
        ((EditText) login.findViewById(R.id.pwd_et)).setText("wrong");
        // A refused password must leave the login screen open, which the isFinishing check after
        // the wait asserts.
        Sight.tap(login.findViewById(R.id.confirm_tv));
        StandIn.await(() -> false);
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.pwd_et)).setText("123456");
        Sight.tap(login.findViewById(R.id.confirm_tv));
        // The accepted password closes LoginActivity, and the server then reports 10002 as the
        // signed-in user.
        StandIn.await(login::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(10002L, server.accounts.userId());
        // Drops the finished login screen so settings is back on top.
        StandIn.closeFinished();
        // Mine shows reader's own coins (none), credits (none) and sign-in (not yet), not the device account's 120, its
        // credits and "Signed"; reader's purchase is charged to reader
        settings.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A back key press is a down event followed by an up event on the decor view, which closes
        // settings the way the real key would.
        settings.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StandIn.closeFinished();
        Sight.tapText("Shelf"); // and Mine again, which loads its user and assets afresh
        com.tormelin.commonlib.utils.ThrottleGuard.reset(); // (at most once in 1.5 s of real time)
        Sight.tapText("Mine");
        TextView coins = StandIn.find(main, MyFragment.class).getView().findViewById(R.id.money);
        TextView credit = StandIn.find(main, MyFragment.class).getView().findViewById(R.id.credit);
        // Both counters must read 0 before the assertions run, since the device account's values
        // show until Mine reloads for the new user.
        StandIn.await(() -> coins.getText().toString().equals("0") && credit.getText().toString().equals("0"));
        Sight.scrollTo(coins);
        Sight.shot("login_reader_mine");
        assertEquals("0", coins.getText().toString());
        assertEquals("0", credit.getText().toString());
        assertEquals("Sign in", ((TextView) main.findViewById(R.id.to_sign)).getText().toString());
        assertTrue(main.findViewById(R.id.vip_title).getRight() <= main.findViewById(R.id.vip_sub_title).getLeft()); // "VIP" beside its line
        server.getPurchases().setMoney(30); // what reader recharged
        // reader buys The Lantern Road's part 3 at its paywall: the part opens, Mine shows reader's coins less its 10
        PaywallBuyTest.noPartsDownloaded();
        Sight.tapText("Store");
        // Opens the book at index 0 of the store's featured list.
        BookDetail2Activity detail = StorePath.featured(main, 0);
        TextViewerActivity reader = PaywallBuyTest.openThirdChapter(detail);
        Sight.shot("login_reader_paywall");
        // The goToGp button at the paywall buys the part with reader's coins.
        PaywallBuyTest.tapOnPaywall(reader, R.id.goToGp);
        // part 3 reopens bought, without its paywall (on a busy machine some seconds later)
        for (int i = 0; i < 200 && (!server.getPurchases().isBought("1000103") || reader.isLoadingShowing() || ReaderJobsTest.page(reader).getCurrentPage() == null
                || ReaderJobsTest.page(reader).getCurrentPage().getParagraphs().stream().anyMatch(p -> p instanceof com.tormelin.bookread.text.readfile.PayChapterPage)); i++) {
            // Each of at most 200 rounds sleeps 100 ms of real time so the network work can run,
            // then idles the main looper 100 ms so its callbacks reach the screen, about 20 s in
            // all. The loop ends once part 1000103 is bought, loading is hidden and the current
            // page has no PayChapterPage paragraph.
            Thread.sleep(100);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Asserted again after the loop, so a loop that ran out of rounds fails here.
        assertTrue(server.getPurchases().isBought("1000103"));
        Sight.shot("login_reader_bought");
        assertTrue(ReaderJobsTest.pageText(reader).contains("At the border the wind rose"));
        // on a part after the first, 3 s of reading bring the reading reward's pop over the page: it is closed
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Three seconds of looper time on a later part brings up ReadingRewardPopupWindow, and it
        // must be closed before the centre tap can reach the page.
        StandIn.await(() -> org.robolectric.Shadows.shadowOf(reader.getApplication()).getLatestPopupWindow() instanceof com.tormelin.bookread.text.ReadingRewardPopupWindow);
        com.tormelin.bookread.text.NotesJobsTest.closeReward(reader);
        ReaderJobsTest.tap(ReaderJobsTest.page(reader), 0.5f); // the centre: the menu, whose back leaves the reader
        Sight.tap(reader.findViewById(R.id.top_back));
        // Each screen is checked closed before going back further.
        StorePath.closed(reader);
        detail.onBackPressed();
        StorePath.closed(detail);
        Sight.tapText("Mine");
        // The 30 recharged less the part's 10 leaves 20.
        StandIn.await(() -> coins.getText().toString().equals("20"));
        Sight.shot("login_reader_mine_bought");
        assertEquals("20", coins.getText().toString());
        // The catalogue's user, the device account, still has its 120 coins, so the purchase was
        // not charged to it.
        assertEquals(120, server.getCatalogue().getJSONObject("user").getIntValue("money"));
        Sight.scrollTo(setting);
        settings = StandIn.tapTo(main, setting, SettingActivity.class);

        login = StandIn.tapTo(settings, settings.findViewById(R.id.login_group), LoginActivity.class); // again, by phone
        PhoneLoginActivity phone = StandIn.tapTo(login, login.findViewById(R.id.phone_login_tv), PhoneLoginActivity.class);
        ((EditText) phone.findViewById(R.id.account_et)).setText("13800000000");
        Sight.tap(phone.findViewById(R.id.get_phone_code));
        // The code the app asked for is read back from the server, which records it per number.
        StandIn.await(() -> server.accounts.smsCodeFor("13800000000") != null);
        Sight.shot("phone_login");
        ((EditText) phone.findViewById(R.id.new_pwd_et)).setText(server.accounts.smsCodeFor("13800000000"));
        Sight.tap(phone.findViewById(R.id.confirm_tv));
        StandIn.await(phone::isFinishing);
        assertTrue(phone.isFinishing());
        // Any id other than 10002 shows that the phone sign-in switched accounts.
        assertTrue(server.accounts.userId() != 10002L);
        assertFalse(server.getPurchases().isBought("1000103")); // the part reader bought is reader's, not this account's
    }
}
