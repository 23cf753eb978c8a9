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

/** The content-server stand-in keeps a book's comments: write, list, like, reply. */
public class CommentActionsTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(int action, String... keyValues) throws Exception {
        StringBuilder q = new StringBuilder("actionid=" + action + "&showjson=1");
        for (int i = 0; i < keyValues.length; i += 2) {
            q.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        long h = 0xcbf29ce484222325L;
        for (byte b : q.toString().getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        q.append("&sign=").append(String.format("%016x", h));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "?" + q).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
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
        assertEquals(0, call(9026, "BookId", "10001", "pageIndex", "1", "pageSize", "20")
                .getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("commentList").size());

        assertEquals(10000, call(30002, "CommentId", commentId).getIntValue("StatusCode"));
        assertEquals(10000, call(30004, "commentId", commentId, "content", "Agreed").getIntValue("StatusCode"));

        JSONObject page = call(90266, "commentId", commentId, "bookid", "10001", "pageIndex", "0", "pageSize", "20")
                .getJSONArray("ResponseObject").getJSONObject(0);
        assertTrue(page.getJSONObject("comment").getBooleanValue("HasSupport"));
        assertEquals(1, page.getJSONObject("comment").getIntValue("SupportNum"));
        assertEquals("Agreed", page.getJSONArray("replyList").getJSONObject(0).getString("Content"));

        call(30003, "CommentId", commentId);
        assertEquals(0, call(90266, "commentId", commentId).getJSONArray("ResponseObject").getJSONObject(0)
                .getJSONObject("comment").getIntValue("SupportNum"));
    }
}
