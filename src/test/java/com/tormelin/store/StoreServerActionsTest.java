/*
 * Plain JUnit tests call the content server's store actions over HTTP, with no app code, and read
 * the JSON replies with fastjson. A new server is started and stopped around each test. The call
 * helper builds the signed query that every test goes through. Each test checks the state one
 * action leaves by reading it back with another action.
 */
package com.tormelin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The content-server stand-in's store actions: comments (write, list, like, reply), reading history, tipping and fans rank. */
public class StoreServerActionsTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0, unlike the store screen tests' DEFAULT_PORT; requests go to whatever getApiUrl
        // reports.
        server = ContentServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(int action, String... keyValues) throws Exception {
        StringBuilder q = new StringBuilder("actionid=" + action + "&showjson=1");
        for (int i = 0; i < keyValues.length; i += 2) {
            // Arguments come in key and value pairs and only the values are URL-encoded; an odd
            // count reads past the end of the array and throws ArrayIndexOutOfBoundsException.
            q.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // FNV-1a 64 over the query's UTF-8 bytes as sent: each byte is XORed in and the hash is
        // multiplied by the FNV prime, wrapping on overflow. The sign is appended afterwards, so
        // it never covers itself.
        long h = 0xcbf29ce484222325L;
        for (byte b : q.toString().getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        q.append("&sign=").append(String.format("%016x", h));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "?" + q).openConnection();
        // For this action the reply body is not parsed: opening the stream sends the request, the
        // stream is closed and null is returned, so callers must not read a result.
        if (action == 1007) {
            c.getInputStream().close();
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void commentIsStoredLikedAndReplied() throws Exception {
        assertEquals(10000, call(30001, "bookId", "10001", "content", "A fine book", "score", "5").getIntValue("StatusCode"));

        JSONArray list = call(9026, "BookId", "10001", "pageIndex", "0", "pageSize", "20")
                .getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("commentList");
        assertEquals(1, list.size());
        String commentId = list.getJSONObject(0).getString("CommentId");
        assertEquals("A fine book", list.getJSONObject(0).getString("Content"));
        // Page indices start at 0 here: the single comment is on page 0 and page 1 is empty.
        assertEquals(0, call(9026, "BookId", "10001", "pageIndex", "1", "pageSize", "20")
                .getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("commentList").size());

        assertEquals(10000, call(30002, "CommentId", commentId).getIntValue("StatusCode"));
        assertEquals(10000, call(30004, "commentId", commentId, "content", "Agreed").getIntValue("StatusCode"));

        JSONObject page = call(90266, "commentId", commentId, "bookid", "10001", "pageIndex", "0", "pageSize", "20")
                .getJSONArray("ResponseObject").getJSONObject(0);
        assertTrue(page.getJSONObject("comment").getBooleanValue("HasSupport"));
        assertEquals(1, page.getJSONObject("comment").getIntValue("SupportNum"));
        assertEquals("Agreed", page.getJSONArray("replyList").getJSONObject(0).getString("Content"));

        // This call's reply is ignored; taking the like back shows only through SupportNum
        // dropping to 0.
        call(30003, "CommentId", commentId);
        assertEquals(0, call(90266, "commentId", commentId).getJSONArray("ResponseObject").getJSONObject(0)
                .getJSONObject("comment").getIntValue("SupportNum"));
    }

    @Test
    public void openedBooksMakeTheReadingHistory() throws Exception {
        call(1007, "BookId", "10002");
        call(1007, "BookId", "10001");
        JSONArray items = call(8102, "pi", "1", "ps", "20").getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("readingHistorys");
        assertEquals(2, items.size());
        // The book opened last comes first in the history.
        assertEquals("10001", items.getJSONObject(0).getString("bookId"));

        assertEquals(10000, call(8103, "BookId", "10001", "Type", "1").getIntValue("StatusCode"));
        items = call(8102, "pi", "1", "ps", "20").getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("readingHistorys");
        assertEquals(1, items.size());
        assertEquals("10002", items.getJSONObject(0).getString("bookId"));
    }

    @Test
    public void tippingSpendsCoinsAndRanksTheFan() throws Exception {
        int coins = call(40010, "BookId", "10001").getJSONArray("ResponseObject").getJSONObject(0).getIntValue("coin");
        assertEquals(10000, call(40006, "BookId", "10001", "RewardNum", "100").getIntValue("StatusCode"));
        // Tipping the whole starting balance after 100 is spent must fail. With, say, 150 coins,
        // 50 remain, so a tip of 150 answers 10001 and spends nothing, and the balance ends at
        // coins - 100.
        assertEquals(10001, call(40006, "BookId", "10001", "RewardNum", String.valueOf(coins)).getIntValue("StatusCode"));

        JSONObject info = call(40010, "BookId", "10001").getJSONArray("ResponseObject").getJSONObject(0);
        assertEquals(coins - 100, info.getIntValue("coin"));
        assertEquals(1, info.getIntValue("currentUserRank"));
        JSONObject rank = call(400141, "BookId", "10001", "Pi", "1", "Ps", "20").getJSONArray("ResponseObject").getJSONObject(0);
        assertEquals(100, rank.getJSONArray("fansRank").getJSONObject(0).getIntValue("fansValue"));
        assertEquals(100, rank.getJSONObject("currentUserFans").getIntValue("fansValue"));
    }
}
