/*
 * Performs a blocking HTTP GET and returns the response body as a string, unzipping it when the
 * server reports gzip encoding. Any failure yields an empty string.
 */
package com.fenberen.pay.base.data;

import android.text.TextUtils;

import com.tormelin.commonlib.utils.IoUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class SimDataPuller {

    public static String getString(String url) {
        String result = "";
        InputStream is = null;
        try {
            URL turl = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) turl.openConnection();

            HttpsConfig.config(url, urlConn);

            // set connection options
            urlConn.setConnectTimeout(30000);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Host", turl.getHost());
            urlConn.setDoInput(true);

            urlConn.connect();

            String CONTENT_ENCODING = urlConn
                    .getContentEncoding();
            // The comparison ignores case, so "GZIP" also takes the decompressing path. A missing
            // header is read as plain content.
            if (!TextUtils.isEmpty(CONTENT_ENCODING)
                    && CONTENT_ENCODING.toLowerCase().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(urlConn.getInputStream());
            } else {
                is = urlConn.getInputStream();
            }
            result = IoUtils.readStream(is);
            is.close();
        } catch (Exception e) {
            // Every exception is swallowed here, including the IOException that HttpURLConnection
            // throws for error status codes, so callers cannot tell a failed request from an empty
            // body.
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }

        return result;
    }

}
