/*
 * Downloads over HTTP GET through the shared OkHttp client, sending a clientinfo header built from
 * the URL. download sanitizes the target path, makes the parent folders and streams a 200 response
 * body into the file, then turns the outcome into a ResultMessage code. downInCache runs that same
 * download on the download looper after a delay and reports to a callback. getByteArrays reads a
 * 200 body into memory instead, and getConnectData only checks whether the URL answers 200.
 */
package com.tormelin.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.common.ResultMessage;
import com.tormelin.util.FileNameSanitizer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.Response;

public final class HttpGetDownloadUtils extends DownloadFactory.DownloadUtils {

    private Context context;

    protected HttpGetDownloadUtils(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ResultMessage download(String url, String path, boolean isUseSso) {
        // The result starts at -90 and becomes 0 only when downloadFile reports a full write. An
        // empty or null URL sets -9, and no request is made.
        ResultMessage result = new ResultMessage(-90);
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            Log.e("HttpGetDownloadUtils", "URL is null");
            result.setCode(-9);
        } else {
            path = FileNameSanitizer.stripInvalidChars(path);
            File dir = new File(path);
            // Only the parent directories are made; if path itself names an existing directory,
            // opening it as a file fails later and the download keeps its failure code.
            if (!dir.exists()) {
                dir.getParentFile().mkdirs();
            }
            if (downloadFile(path, url)) {
                result.setCode(0);
            }
        }
        return result;
    }

    /**
     * Downloads url to path on the download looper after delayMillis, then reports the result code (0: done)
     * to the callback on that looper.
     */
    public void downInCache(final String url, final String path, final boolean isUseSso,
                            final DownloadFactory.DownloadCallBack<Integer> callBack, long delayMillis) {
        // A new Handler on the shared looper queues the task, so it runs on the download thread
        // after any earlier tasks, not on the caller's thread.
        new Handler(myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ResultMessage result = download(url, path, isUseSso);
                // With no callback the download still happens; only the report is skipped.
                if (callBack == null) {
                    return;
                }
                // Applies the same sanitizing call that download used, so the file checked here is
                // the one it wrote.
                String savedPath = FileNameSanitizer.stripInvalidChars(path);
                // Success needs both code 0 and a regular file at that path. Otherwise onError
                // gets the code, for example -9 or -90, and a null exception.
                if (result.getCode() == 0 && new File(savedPath).isFile()) {
                    callBack.onFinish(result.getCode(), savedPath);
                } else {
                    callBack.onError(result.getCode(), null);
                }
            }
        }, delayMillis);
    }

    /**
     * 下载文件
     *
     * @return true only when the whole body was written to path
     */
    private boolean downloadFile(String path, String url) {
        InputStream is = null;

        OutputStream os = null;

        try {
            Request request = new Request.Builder().get()
                    .header("clientinfo", UrlChecker.getHeadProperties(url))
                    .url(url)
                    .build();

            Response resultResponse = OkhttpManager.getInstance().getOkHttpClient().newCall(request).execute();

            // Any status but 200 returns false before the file is opened, so an existing file at
            // path is left untouched.
            if (HttpURLConnection.HTTP_OK != resultResponse.code()) {
                return false;
            }
            is = resultResponse.body().byteStream();
            is = new BufferedInputStream(is);

            // FileOutputStream creates or truncates the file, so a read failure after this point
            // leaves a partial file and returns false.
            os = new FileOutputStream(path);
            int data;

            byte buffer[] = new byte[4 * 1024];

            // Only the count just read is written, because a read may fill the 4096-byte buffer
            // only in part. For example, a 10,000-byte body could arrive as 4096, 4096 and 1808.
            while ((data = is.read(buffer)) != -1) {
                os.write(buffer, 0, data);
            }

            os.flush();
            return true;
        } catch (IOException e) {
            // An IOException from the call, a read or a write is printed, and the method returns
            // false after the finally block closes both streams.
            e.printStackTrace();
        } finally {
            closeOs(os);
            closeIs(is);
        }
        return false;
    }

    /**
     * 下载byte数组引擎
     */
    public byte[] getByteArrays(String url) {

        InputStream is = null;
        ByteArrayOutputStream outputStream = null;
        try {
            Request request = new Request.Builder().get()
                    .header("clientinfo", UrlChecker.getHeadProperties(url))
                    .url(url)
                    .build();

            Response resultResponse = OkhttpManager.getInstance().getOkHttpClient().newCall(request).execute();
            // A 200 with an empty body gives an empty array, while a non-200 status or an
            // IOException gives null.
            if (HttpURLConnection.HTTP_OK != resultResponse.code()) {
                return null;
            }
            is = resultResponse.body().byteStream();
            is = new BufferedInputStream(is);

            outputStream = new ByteArrayOutputStream();

            int data = 0;
            byte buffer[] = new byte[4 * 1024];

            while ((data = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, data);
            }

            outputStream.flush();

            return outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeOs(outputStream);
            closeIs(is);

        }
    }

    public int getConnectData(String url) {
        int statusCode = -1;
        try {
            // Unlike the other requests here, this one carries no clientinfo header.
            Request request = new Request.Builder().get()
                    .url(url)
                    .build();

            Response httpResponse = OkhttpManager.getInstance().getOkHttpClient().newCall(request).execute();

            // Only 200 is reported. Any other status, like a failed request, leaves -1.
            if (HttpURLConnection.HTTP_OK == httpResponse.code()) {
                statusCode = HttpURLConnection.HTTP_OK;
            }
            // No body is read, so the response is closed here to release its connection.
            httpResponse.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return statusCode;
    }


}
