/*
 * Downloads to files under external storage and posts upload data. download resolves the sanitized
 * path under the external storage directory and writes into it the body fetched by downloadFile,
 * then maps the outcome to a ResultMessage code. getByteArrays sends the upload bytes set on the
 * base class as a form-urlencoded POST body. It adds the clientinfo header and each stored header
 * property, then returns the whole response body in memory.
 */
package com.tormelin.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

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
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class HttpPostDownloadUtils extends DownloadFactory.DownloadUtils {

    private Context context;

    protected HttpPostDownloadUtils(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ResultMessage download(String url, String path, boolean isUseSso) {
        // The result starts at -90 and becomes 0 only on a full write. An empty or null URL sets
        // -9 but then throws NullPointerException, so the caller never receives that code.
        ResultMessage result = new ResultMessage(-90);
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            result.setCode(-9);
            throw new NullPointerException("URL is null");
        }
        // Unlike the GET version, path is made relative to external storage and no parent
        // directories are created, so a missing folder makes the file open fail and the download
        // keep its failure code.
        path = Environment.getExternalStorageDirectory() + File.separator
                + FileNameSanitizer.stripInvalidChars(path);
        if (downloadFile(path, url)) {
            result.setCode(0);
        }
        return result;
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

            // A non-200 status leaves no file written, as in the GET version.
            Response resultResponse = OkhttpManager.getInstance().getOkHttpClient().newCall(request).execute();
            if (HttpURLConnection.HTTP_OK != resultResponse.code()) {
                return false;
            }

            is = resultResponse.body().byteStream();
            is = new BufferedInputStream(is);

            // Creates or truncates the file, so a read failure after this point leaves a partial
            // file and returns false.
            os = new FileOutputStream(path);
            int data;

            byte buffer[] = new byte[4 * 1024];

            // Writes just the bytes each read returned, as in the GET version.
            while ((data = is.read(buffer)) != -1) {
                os.write(buffer, 0, data);
            }

            os.flush();
            return true;
        } catch (IOException e) {
            // An IOException is printed, and the method returns false once both streams are
            // closed.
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
            OkHttpClient client = OkhttpManager.getInstance().getOkHttpClient();
            // With no upload bytes set, an empty body is sent rather than none, so the request is
            // still a POST, with zero length.
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), getUploadBytesData() == null ? "".getBytes() : getUploadBytesData());
            Request.Builder builder = new Request.Builder()
                    .post(body)
                    .header("clientinfo", UrlChecker.getHeadProperties(url))
                    .url(url);
            // header replaces earlier values of the same name, so a stored property named
            // clientinfo overrides the one set above. Each value goes through String.valueOf, so a
            // null value is sent as the text null.
            if (getHttpProperties() != null) {
                for (Map.Entry<String, Object> property : getHttpProperties().entrySet()) {
                    builder.header(property.getKey(), String.valueOf(property.getValue()));
                }
            }
            Request request = builder.build();

            // No status check follows, so the body of any response, an error page included, is
            // read and returned.
            Response resultResponse = client.newCall(request).execute();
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
            // An IOException from the call or a read returns null, and the finally block still
            // closes both streams.
            e.printStackTrace();
            return null;
        } finally {
            closeOs(outputStream);
            closeIs(is);

        }
    }

}
