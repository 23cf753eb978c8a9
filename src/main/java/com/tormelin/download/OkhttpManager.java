/*
 * Builds one shared OkHttpClient with 15-second connect and read timeouts, server certificates
 * checked by the platform's default X509 trust manager, and a hostname check that refuses any host
 * in VERIFY_HOST_NAME_ARRAY before deferring to the platform verifier. The constructor runs once,
 * on the first getInstance call, through a holder class. It first calls createSSLSocketFactory,
 * which also creates mMyTrustManager, so the factory and its trust manager reach
 * builder.sslSocketFactory together. On API 16 to 20, enableTls12OnPreLollipop may then replace
 * that factory with one wrapped in TlsSocketFactory, and it sets the allowed connection specs.
 */
package com.tormelin.download;

import android.os.Build;
import android.text.TextUtils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.tormelin.reader.glideimageload.ssl.TlsSocketFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class OkhttpManager {
    public static final int DEFAULT_TIMEOUT =  15;
    /**
     * Hosts listed here fail hostname verification outright; the list is empty, so every non-empty
     * host goes to the platform verifier.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{
    };

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the single instance, only
     * when getInstance first reads it.
     */
    private static class OkhttpHelperHolder {
        public static OkhttpManager instance = new OkhttpManager();
    }

    private OkHttpClient okHttpClient;
    MyTrustManager mMyTrustManager;
    private OkhttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Must run first, because it assigns mMyTrustManager, which the next call passes along
        // with the factory.
        SSLSocketFactory sslSocketFactory = createSSLSocketFactory();
        builder.sslSocketFactory(sslSocketFactory,mMyTrustManager);
        builder.connectTimeout(DEFAULT_TIMEOUT,TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT,TimeUnit.SECONDS);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // An empty or null hostname is rejected without consulting the platform verifier.
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                return ! (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostname))
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

            }
        });
        enableTls12OnPreLollipop(builder);
        okHttpClient = builder.build();
    }

    /**
     * Creates a TLS context whose only trust manager is a new MyTrustManager, and stores that
     * manager in mMyTrustManager as a side effect. On any exception the stack trace is printed and
     * null is returned.
     */
    private SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;

        try {
            mMyTrustManager = new MyTrustManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{mMyTrustManager}, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * 支持TLS 1.2
     * <p/>
     * 仅在 API 16 ~ API 20 上处理
     */
    private static void enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // JELLY_BEAN is API 16 and LOLLIPOP is API 21, so this block runs only on API 16 through
        // 20; on other versions the builder is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TrustManager[] trustManagers = new TrustManager[]{
                    new MyTrustManager()
            };
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, trustManagers, new SecureRandom());
                client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), (X509TrustManager) trustManagers[0]);
            } catch (Throwable tlsException) {
                // If building the plain TLS context fails, an explicit TLSv1.2 context is tried;
                // if that fails too, the factory set in the constructor stays in place.
                try {
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, trustManagers, new SecureRandom());
                    client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), (X509TrustManager) trustManagers[0]);
                } catch (Throwable ignore) {
                }
            }

            // Specs are offered in list order: MODERN_TLS narrowed to TLS 1.2 first, then
            // COMPATIBLE_TLS as a fallback, and CLEARTEXT so that plain http URLs are still
            // allowed.
            ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2).build();

            ArrayList<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
            specs.add(connectionSpec);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            client.connectionSpecs(specs);
        }
    }

    public static OkhttpManager getInstance() {
        return OkhttpHelperHolder.instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static class MyTrustManager implements X509TrustManager {

        private X509TrustManager defaultTrustManager;

        public MyTrustManager() {
            // 使用系统默认的证书校验
            try {
                // A TrustManagerFactory initialized with a null KeyStore uses the platform's
                // default trusted certificates; the first X509TrustManager it offers becomes the
                // delegate.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // If the constructor found no X509TrustManager or failed, every server chain is
            // refused, and getAcceptedIssuers reports an empty array rather than null.
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }


        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (defaultTrustManager == null) {
                return new X509Certificate[]{};
            }
            return defaultTrustManager.getAcceptedIssuers();
        }
    }
}
