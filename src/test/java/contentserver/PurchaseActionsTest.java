/*
 * Robolectric tests buy chapters at a content server through signed api.aspx requests and read the
 * replies with the app's own BuyResponse and GetBuyListResponse parsers. A chapter's zip is
 * fetched before and after buying to see whether the server serves it. The server's purchase state
 * is also read directly through getPurchases and accounts. Each test starts and stops its own
 * server.
 */
package contentserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.content.response.BuyResponse;
import com.tormelin.reader.net.response.GetBuyListResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Buying chapters with coins at the content server stand-in, read with the app's own reply
 * classes: a paid chapter stays locked until bought, a purchase lowers the balance and is
 * listed in the records, a short balance answers 10011 and unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseActionsTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The app's static context is set to the Robolectric application before the server starts
        // or any reply class is built.
        com.tormelin.commonlib.AppConfig.appContext = org.robolectric.RuntimeEnvironment.getApplication();
        server = ContentServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A GET of api.aspx signed the way the urlsign stand-in signs (FNV-1a 64 over the query). */
    private byte[] api(String query) throws Exception {
        long h = 0xcbf29ce484222325L;
        for (byte b : query.getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return get(server.getApiUrl() + "?" + query + "&sign=" + String.format("%016x", h));
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before getInputStream, which throws for error statuses; any
        // non-200 answer, such as for a chapter not yet bought, comes back as null.
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toByteArray();
        }
    }

    private BuyResponse buy(String bookId, String chapterId) throws Exception {
        // There is no showjson parameter here, unlike the paywall call; BuyResponse is handed the
        // raw reply bytes.
        return new BuyResponse(api("actionid=20002&BookId=" + bookId + "&ChapterId=" + chapterId));
    }

    @Test
    public void buyingWithEnoughCoinsOpensTheChapterAndLowersTheBalance() throws Exception {
        String zip = server.getBaseUrl() + "chapters/10001/1000103.zip";
        assertEquals(null, get(zip));

        JSONObject paywall = JSON.parseObject(new String(api("actionid=20018&showjson=1&BookId=10001&ChapterId=1000103"),
                StandardCharsets.UTF_8)).getJSONArray("ResponseObject").getJSONObject(0);
        // Worked numbers: the chapter needs 10 and the balance is 120, so the purchase below
        // leaves 110, both in the reply and in the server's state.
        assertEquals(10, paywall.getIntValue("need"));
        assertEquals(120, paywall.getIntValue("money"));
        assertTrue(paywall.getBooleanValue("isMoneyEnough"));

        BuyResponse bought = buy("10001", "1000103");
        assertEquals(10000, bought.resultState);
        assertEquals(110, bought.money);
        assertEquals(zip, bought.downloadUrl);
        assertEquals(110, server.getPurchases().getMoney());
        assertNotNull(get(zip));

        // bought once: reading it again costs nothing
        assertEquals(110, buy("10001", "1000103").money);

        GetBuyListResponse records = new GetBuyListResponse();
        records.parseData(api("actionid=1004&pi=0&ps=20"));
        assertEquals(10000, records.resultState);
        assertEquals(1, records.items.size());
        assertEquals("Chapter 3", records.items.get(0).subName);

        // another account signed in: the chapter is not bought for it
        api("actionid=6010&Account=reader&pwd=" + AccountActions.encryptHex("123456"));
        // Signing in through the account action switches the server's current user to 10002;
        // purchases belong to a user, so the same chapter is locked again and costs 10.
        assertEquals(10002L, server.accounts.userId());
        assertEquals(null, get(zip));
        assertEquals(10, JSON.parseObject(new String(api("actionid=20018&showjson=1&BookId=10001&ChapterId=1000103"),
                StandardCharsets.UTF_8)).getJSONArray("ResponseObject").getJSONObject(0).getIntValue("need"));
    }

    @Test
    public void tooFewCoinsSaysSoAndKeepsTheChapterLocked() throws Exception {
        // A balance of 5 is below the chapter's price; the reply's chargeMoney repeats that
        // balance, and neither the balance nor the purchase state changes.
        server.getPurchases().setMoney(5);
        BuyResponse response = buy("10002", "1000203");
        assertEquals(10011, response.resultState);
        assertNotNull(response.forAmountNotEnough);
        assertEquals(5, response.forAmountNotEnough.chargeMoney);
        // The expected ad id is compared as given; the not-enough reply must carry at least one ad
        // entry.
        assertEquals("945000001", response.admob.AdInfos.get(0).AdId);
        assertEquals(5, server.getPurchases().getMoney());
        assertFalse(server.getPurchases().isBought("1000203"));
        assertEquals(null, get(server.getBaseUrl() + "chapters/10002/1000203.zip"));
    }

    @Test
    public void vipInfoShowsWhatTheServerHolds() throws Exception {
        // The VIP state and end date the server is given come back unchanged in the userVipInfo
        // reply.
        server.getPurchases().setVip(true, "2027-01-01");
        JSONObject info = JSON.parseObject(new String(api("actionid=10301&showjson=1"), StandardCharsets.UTF_8))
                .getJSONArray("ResponseObject").getJSONObject(0).getJSONObject("userVipInfo");
        assertTrue(info.getBooleanValue("isVipOrSvip"));
        assertEquals("2027-01-01", info.getString("vipEndDate"));
    }
}
