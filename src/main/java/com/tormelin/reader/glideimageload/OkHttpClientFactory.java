/*
 * Builds an OkHttpClient that takes its TLS trust from the platform's default trust store, applies
 * a custom host check and sets 20-second connect and read timeouts. createClient first installs a
 * plain TLS socket factory. On older Android releases, enableModernTls may then replace that
 * factory with one that forces TLS 1.1 and 1.2, and it also sets the connection specs. Both
 * methods get their trust manager from systemTrustManager, so each socket factory is paired with a
 * matching trust manager. Any exception while building makes createClient return null, so callers
 * must check the result.
 */
package com.tormelin.reader.glideimageload;

import android.os.Build;
import android.text.TextUtils;

import com.tormelin.reader.glideimageload.ssl.TlsSocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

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

public class OkHttpClientFactory {

    /**
     * Hosts listed here fail verification outright; the array is empty, so no host is affected.
     */
    private static String[] skipVerifyHosts = {};

    public static OkHttpClient createClient() {
        try {
            // 使用系统默认的证书信任管理器
            final TrustManager[] trustManagers = new TrustManager[]{systemTrustManager()};
            // Passing null key managers to init means no client certificate is offered; only the
            // trust managers matter.
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers,
                    new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext
                    .getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp takes the trust manager alongside the factory; the cast holds because
            // systemTrustManager only returns an X509TrustManager.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            builder.hostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    if (TextUtils.isEmpty(hostname))
                        return false;
                    // A listed host returns false before the platform verifier runs, so its
                    // connection is refused, just like an empty hostname.
                    if (Arrays.asList(skipVerifyHosts).contains(hostname))
                        return false;
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(20L, TimeUnit.SECONDS);

            // Runs after the defaults above so that, on old releases, its socket factory overrides
            // the one just set.
            enableModernTls(builder);

            return builder.build();
        } catch (Exception exception) {
            // Covers failures such as a missing TLS provider or trust manager; the caller gets
            // null instead of an exception.
            return null;
        }
    }

    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only if the platform offers no X.509 trust manager, which sends createClient
        // into its null return.
        throw new GeneralSecurityException("No X509TrustManager");
    }

    // On API 16-20, wrap the socket factory to enable TLS 1.1/1.2 and prefer a TLS 1.2 connection spec
    private static void enableModernTls(OkHttpClient.Builder builder) {
        // Below API 16 nothing is changed, and from API 21 on the platform already enables TLS 1.2
        // by default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            TrustManager[] trustManagers = new TrustManager[]{systemTrustManager()};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            // Wrapping the default factory makes each socket it creates enable only TLS 1.1 and
            // 1.2.
            SSLSocketFactory sslSocketFactory = new TlsSocketFactory(sc.getSocketFactory());
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
        } catch (Throwable e) {
            // If the generic TLS context fails, an explicit TLSv1.2 context is tried; if that
            // fails too, the factory set by createClient stays in place.
            try {

                TrustManager[] trustManagers = new TrustManager[]{systemTrustManager()};
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, trustManagers, new SecureRandom());
                SSLSocketFactory sslSocketFactory = new TlsSocketFactory(sc.getSocketFactory());
                builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

            } catch (Throwable ignored) {
            }
        }

        // The TLS 1.2-only spec comes first, then the broader compatible spec, then CLEARTEXT,
        // without which OkHttp refuses plain http requests.
        ArrayList<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
        // 添加配置，开启 TLS 1.2
        ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();
        specs.add(connectionSpec);
        specs.add(ConnectionSpec.COMPATIBLE_TLS);
        specs.add(ConnectionSpec.CLEARTEXT);

        builder.connectionSpecs(specs);
    }
}
