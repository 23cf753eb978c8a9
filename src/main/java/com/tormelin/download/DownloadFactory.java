/*
 * Holds the shared download thread and the base class for HTTP downloaders. A static initializer
 * starts one HandlerThread, and myLooper hands out its looper, or the main looper if none exists,
 * so subclasses can post work to it. DownloadUtils keeps per-instance request state: upload body
 * bytes and extra header properties, which subclasses read through protected getters when they
 * build requests. It also offers stream closers that accept null for use in finally blocks.
 */
package com.tormelin.download;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.tormelin.common.ResultMessage;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class DownloadFactory {
    private static boolean isCacheHeaderFields = false;
    private static Looper looper;
    private static DocumentBuilder documentBuilder;

    static {
        // The thread starts once when the class loads and is never quit, so every downloader
        // shares this one queue and its tasks run one after another.
        HandlerThread thread = new HandlerThread(
                "download_factory");
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so the field is set
        // before the initializer ends.
        looper = thread.getLooper();
    }

    /**
     * Builds the shared parser lazily under the class lock. If creation throws, the exception is
     * dropped and the field stays null, so null is returned and the next call tries again.
     */
    private static DocumentBuilder getDocumentBuilder() {
        if (documentBuilder == null) {
            synchronized (DownloadFactory.class) {
                if (documentBuilder == null) {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder builder = factory
                                .newDocumentBuilder();

                        documentBuilder = builder;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return documentBuilder;
    }

    /**
     * 取得下载线程所运行的消息循环，线程不可用时返回主线程的消息循环
     */
    public static Looper myLooper() {
        // looper is null only if the initializer got none; then posted work runs on the main
        // thread instead.
        return looper == null ? Looper.getMainLooper() : looper;
    }

    /**
     * Result of a download made on the download looper.
     */
    public interface DownloadCallBack<T> {
        void onError(int errorCode, Exception e);

        void onFinish(T result, String path);
    }

    /**
     * http请求方式
     */
    public enum HttpType {
        get, post
    }

    public static abstract class DownloadUtils {
        /**
         * http请求的默认编码格式
         */
        public static final String ENCODING_DEFAULT = "UTF-8";

        public final static int DOWNLOAD_INTERNAL_TIME = 0;

        public final static int DOWNLOAD_NORMAL_INTERNAL_TIME = 0;

        /**
         * 成功连接的状态码
         */
        public static final int CONNECT_STATUS_SUCCESS = 0;

        /**
         * 默认的连接超时时间
         */
        public static final int TIME_OUT_CONNECTION = 30000;

        /**
         * 默认的读超时时间
         */
        public static final int TIME_OUT_READ = 30000;

        /**
         * 默认的超时时间
         */
        public static final int TIME_OUT_COMMON = 30000;

        private static String ip = "";
        private static String area = "";
        private HashMap<String, Object> httpProperties;

        private byte[] uploadBytesData;

        private int internalTime = DOWNLOAD_INTERNAL_TIME;

        private int connectTimeOut = TIME_OUT_CONNECTION;

        private int readTimeOut = TIME_OUT_READ;

        public DownloadUtils(Context context) {
        }

        protected Looper myLooper() {
            return DownloadFactory.myLooper();
        }

        protected byte[] getUploadBytesData() {
            return uploadBytesData;
        }

        /**
         * The array is stored without copying, so later changes by the caller show up in any
         * request body built from it.
         */
        public void setUploadBytesData(byte[] uploadBytesData) {
            this.uploadBytesData = uploadBytesData;
        }

        protected HashMap<String, Object> getHttpProperties() {
            return httpProperties;
        }

        /**
         * Properties accumulate across calls. The map is made on the first call, and each call
         * adds its entries, replacing the value of any key already present.
         */
        public void setHttpProperties(HashMap<String, Object> httpProperties) {
            if (this.httpProperties == null) {
                this.httpProperties = new HashMap<String, Object>();
            }
            this.httpProperties.putAll(httpProperties);
        }

        /**
         * 下载资源
         *
         * @param url      下载文件的url
         * @param path     保存文件的路径
         * @param isUseSso
         * @return 下载结果
         */
        public abstract ResultMessage download(String url, String path, boolean isUseSso);

        /**
         * Closes the stream only if one was opened, and prints and swallows any failure so a
         * finally block can still close the other stream.
         */
        public void closeIs(InputStream is) {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void closeOs(OutputStream os) {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
