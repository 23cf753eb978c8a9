package com.tormelin.bookread;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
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

/** The stand-in's reader actions: error report (8100/8101), chapter rating (9084/9085), paragraph comments (31001/31002). */
public class ReaderActionsTest {
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 rather than DEFAULT_PORT, because the test reaches the server only through
        // getApiUrl.
        server = ContentServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(String query) throws Exception {
        String q = "showjson=1&" + query;
        // A 64-bit hash of the query's UTF-8 bytes: each byte, masked to 0–255, is XORed in and
        // the result multiplied, with overflow wrapping; it is sent as sign in 16 lowercase hex
        // digits. The query must already be URL-encoded, since the hash covers exactly the text
        // that is sent.
        long h = 0xcbf29ce484222325L;
        for (byte b : q.getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "?" + q + "&sign=" + String.format("%016x", h)).openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void errorReportRatingAndParagraphComment() throws Exception {
        JSONObject types = call("actionid=8100");
        assertEquals(5, types.getJSONArray("ResponseObject").getJSONObject(0).getJSONArray("errorTypes").size());
        // StatusCode 10000 is taken as success, and the report must also be stored exactly once.
        assertEquals(10000, call("actionid=8101&BookId=1&ChapterId=2&ErrorTypeId=1&OriginText=x&FeedBack=y").getIntValue("StatusCode"));
        assertEquals(1, server.readerActions.getErrorReports().size());

        assertEquals(10000, call("actionid=9084&bookid=1&chapterid=2&Score=4").getIntValue("StatusCode"));
        assertEquals("4", call("actionid=9085&bookid=1&chapterid=2").getJSONArray("ResponseObject").getJSONObject(0).getString("Score"));

        // The content is URL-encoded before the sign is made, so the hash covers the encoded form.
        call("actionid=31001&BookId=1&ChapterId=2&PIndex=3&Content=" + URLEncoder.encode("好句", "UTF-8"));
        JSONObject items = call("actionid=31002&BookId=1&ChapterId=2").getJSONArray("ResponseObject").getJSONObject(0);
        assertEquals(3, items.getJSONArray("items").getJSONObject(0).getIntValue("pIndex"));
        assertEquals(1, items.getJSONArray("items").getJSONObject(0).getIntValue("commentCount"));
    }
}
